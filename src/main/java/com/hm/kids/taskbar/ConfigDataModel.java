/*
 * Indexes a local lesson configuration of nodes so the taskbar can navigate them and mark them
 * with server state. The constructor builds two lookups from the same node list: children grouped
 * by parent id in list order, and node id to node. Navigation and position checks read those
 * lookups. mergeLocalAndServerData copies server link status into the local nodes whose node id
 * equals the server link id, and it keeps the server list for later reads. The node objects belong
 * to the config, so status changes made here show through localLessonConfig.
 */
package com.hm.kids.taskbar;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.hm.kids.bean.HmTaskbarMenuMessage;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.taskbar.bean.SubNodeInfoRespEntity;
import com.hm.kids.utils.HmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 思维节点配置数据
 */
public class ConfigDataModel {
    private static final String TAG = "ConfigDataModel>>>";
    /**
     * 节点处于锁定状态，例如：未到期的作业
     */
    private static final int STATE_NODE_LOCK = 0;

    /**
     * 节点可进入状态，例如：未完成的作业
     */
    private static final int STATE_NODE_ACTIVE = 1;

    public LocalLessonConfig localLessonConfig;
    /* 用于保存parentid和其所含列表的关系 */
    SparseArray<List<LocalLessonConfig.NodeItem>> parentIdNodeMap = new SparseArray<>();
    /* 保存nodeID与节点对象之间的映射关系 */
    public SparseArray<LocalLessonConfig.NodeItem> nodeIdMap = new SparseArray<>();
    /* 保存从服务端获取到的节点列表数据 */
    List<SubNodeInfoRespEntity.DataEntity> mServerMenuList = new ArrayList<>();
    /* 保存linkId于服务端节点的映射关系 */
    SparseArray<SubNodeInfoRespEntity.DataEntity> mLinkIdServerMap = new SparseArray<>();

    public ConfigDataModel(LocalLessonConfig localLessonConfig) {
        initData(localLessonConfig);
    }

    private void initData(LocalLessonConfig localLessonConfig){
        this.localLessonConfig = localLessonConfig;
        // Both builders replace a null getData with an empty list, so neither map is ever null.
        parentIdNodeMap = map2ParentArray(localLessonConfig);
        nodeIdMap = map2NodeIdMap(localLessonConfig);
    }

    /**
     * Children keep their order from the config list, and findNextPlayNode and the is-last checks
     * depend on that order. Example: nodes A(parent 5), B(parent 7), C(parent 5) give 5 -> [A, C]
     * and 7 -> [B].
     */
    private SparseArray<List<LocalLessonConfig.NodeItem>> map2ParentArray(@NonNull LocalLessonConfig localLessonConfig){
        List<LocalLessonConfig.NodeItem> menuList = localLessonConfig.getData();
        if (menuList == null){
            menuList = new ArrayList<>();
            localLessonConfig.setData(menuList);
        }
        SparseArray<List<LocalLessonConfig.NodeItem>> parentNodeArray =
                new SparseArray<>(menuList.size());

        for (LocalLessonConfig.NodeItem menu :
                menuList) {
            int parentId = menu.getParentNodeId();
            List<LocalLessonConfig.NodeItem> currentChild =
                    parentNodeArray.get(parentId);
            if (currentChild==null){
                currentChild = new ArrayList<>();
                parentNodeArray.append(parentId, currentChild);
            }
            currentChild.add(menu);
        }
        return parentNodeArray;
    }

    /**
     * Matches by identity or equal node id and returns the first matching index, or -1.
     */
    private int findNodeIndex(List<LocalLessonConfig.NodeItem> stageNodeList, LocalLessonConfig.NodeItem node) {
        for (int i = 0; i < stageNodeList.size(); i++) {
            LocalLessonConfig.NodeItem inner = stageNodeList.get(i);
            if (node == inner || node.getNodeId() == inner.getNodeId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找某节点的下一个可以进入的节点
     */
    public LocalLessonConfig.NodeItem findNextPlayNode(int nodeId) {
        LocalLessonConfig.NodeItem currentNode = nodeIdMap.get(nodeId);

        if (currentNode==null) return null;

        // 如果当前节点是TAG，找到它的第一个子节点
        if ("tag".equalsIgnoreCase(currentNode.getNodeType())){
            final List<LocalLessonConfig.NodeItem> child = parentIdNodeMap.get(nodeId);
            if (child == null) return null;
            for (LocalLessonConfig.NodeItem node:
                 child) {
                String nodeType = node.getNodeType();
                // Step and tag children are skipped, so a tag whose children are all steps or tags
                // yields null.
                if ("step".equalsIgnoreCase(nodeType) || "tag".equalsIgnoreCase(nodeType))continue;
                return node;
            }
        }else {// 如果当前节点不是TAG，查找当前节点的兄弟节点

            int currentParentNodeId = currentNode.getParentNodeId();
            List<LocalLessonConfig.NodeItem> sibling =
                    parentIdNodeMap.get(currentParentNodeId);
            // find turns true at the current node, and the first later sibling that is neither a
            // step nor a tag is returned. Example: siblings [X, cur, step, Y] return Y; a node
            // with nothing eligible after it yields null.
            boolean find = false;
            for (LocalLessonConfig.NodeItem candidate:
                 sibling) {
                String nodeType = candidate.getNodeType();
                if (currentNode==candidate || currentNode.getNodeId() == candidate.getNodeId()){
                    find = true;
                }else if ("step".equalsIgnoreCase(nodeType) || "tag".equalsIgnoreCase(nodeType)){
                    continue;
                }else if(find){
                    return candidate;
                }
            }
        }
        return null;
    }
    /**
     * 获取从服务端获取到的节点列表
     */
    public List<SubNodeInfoRespEntity.DataEntity> getServerMenuList() {
        return mServerMenuList;
    }

    /**
     * 检测节点在其同级节点中是否是最后一个。
     * 这里强烈要求参数node的数据必须完整。*/
    public boolean isLastOnParentOwnList(LocalLessonConfig.NodeItem node){
        int parentId = node.getParentNodeId();
        List<LocalLessonConfig.NodeItem> nodeList = parentIdNodeMap.get(parentId);
        if (nodeList == null || nodeList.size() == 0) return false;
        // 检测当前项目是否为当前data int列表中的最后一个
        int index = nodeList.indexOf(node);
        // 此处由于可能存在list与参数包含的node同位不同对象，所以这里做了二次检查确认。
        if (index == -1){
            // The loop does not break, so with duplicate node ids the last match wins.
            for (int i=0;i<nodeList.size();i++){
                LocalLessonConfig.NodeItem cur = nodeList.get(i);
                if (cur.getNodeId()==node.getNodeId()) index = i;
            }
        }
        // An empty list or an unmatched node gives false; only the last position in the parent's
        // child list gives true.
        if (index != -1 && index == nodeList.size()-1){
            return true;
        }else {
            return false;
        }

    }

    public boolean isLastScratchNode(LocalLessonConfig.NodeItem node){
        if (node == null) {
            HmLog.e(TAG,"节点为空");
            return false;
        }
        // This type check is case-sensitive, unlike the tag and step checks in findNextPlayNode.
        if (!"scratch".equals(node.getNodeType())) return false;// 如果当前节点连scratch都不是,直接返回
        // 获取父节点下的所有子节点，找到最后一个scratch节点
        int parentNodeId = node.getParentNodeId();
        List<LocalLessonConfig.NodeItem> nodeList = parentIdNodeMap.get(parentNodeId);
        LocalLessonConfig.NodeItem lastScratchNode = null;
        // Scans the children backwards so the first scratch node found is the last one in list
        // order.
        for (int i = nodeList.size()-1;i>-1;i--){
            LocalLessonConfig.NodeItem curNode = nodeList.get(i);
            if ("scratch".equals(curNode.getNodeType())){
                lastScratchNode = curNode;
                break;
            }
        }
        if (lastScratchNode == null) {
            HmLog.e(TAG,"找不到最后一个编辑器节点");
            return false;
        }
        // 直接比对同级之间的最后一个scratch是否为当前节点
        return lastScratchNode == node || lastScratchNode.getNodeId() == node.getNodeId();
    }

    /**
     * For duplicate node ids the last node seen is kept, since put overwrites.
     */
    public SparseArray<LocalLessonConfig.NodeItem> map2NodeIdMap(LocalLessonConfig config){
        List<LocalLessonConfig.NodeItem> menuList = config.getData();
        if (menuList == null){
            menuList = new ArrayList<>();
            config.setData(menuList);
        }
        SparseArray<LocalLessonConfig.NodeItem> res =
                new SparseArray<>(menuList.size());
        for (LocalLessonConfig.NodeItem item:
                menuList) {
            res.put(item.getNodeId(), item);
        }
        return res;
    }
    /**
     * 修改本地数据节点的业务状态，将该节点标识至可播放状态
     * <p>
     * 不可用
     */
    @Deprecated
    public void markLockState(List<HmTaskbarMenuMessage.TaskbarConfig.MenuListEntity> serverMenuList) {
        // Nodes unknown locally are skipped; a state equal to STATE_NODE_ACTIVE activates the
        // node, and any other value deactivates it.
        if (serverMenuList == null) serverMenuList = new ArrayList<>();

        for (HmTaskbarMenuMessage.TaskbarConfig.MenuListEntity serverNode : serverMenuList
        ) {
            int nodeId = serverNode.getNodeId();
            if (nodeIdMap.indexOfKey(nodeId) < 0) continue;
            if (serverNode.getState() == STATE_NODE_ACTIVE) {
                nodeIdMap.get(nodeId).setActiveState(true);
            } else {
                nodeIdMap.get(nodeId).setActiveState(false);
            }
        }
    }

    /**
     * 接收服务端节点列表，整合本地节点配置和服务端数据
     */
    public void mergeLocalAndServerData(List<SubNodeInfoRespEntity.DataEntity> mServerMenuList) {
        // A null list is treated as empty, so getServerMenuList returns an empty list rather than
        // null.
        if (mServerMenuList == null) mServerMenuList = new ArrayList<>();
        this.mServerMenuList = mServerMenuList;
        SparseArray<SubNodeInfoRespEntity.DataEntity> tempArray = new SparseArray<>();
        for (SubNodeInfoRespEntity.DataEntity serverNode : mServerMenuList
        ) {
            int linkId = serverNode.getLinkId();
            // Every server node enters the link-id map, even one with no local node; for duplicate
            // link ids the last one is kept.
            tempArray.put(linkId, serverNode);
            if (nodeIdMap.indexOfKey(linkId) < 0) continue;
            LocalLessonConfig.NodeItem localNode = nodeIdMap.get(linkId);
            int linkStatus = serverNode.getLinkStatus();
            localNode.setLinkStatus(linkStatus);

            // Status 4, 1 or 3 activates the local node and every other status deactivates it; the
            // raw status is stored in both cases.
            if (linkStatus == 4 || linkStatus == 1 || linkStatus == 3) {
                localNode.setActiveState(true);
            }else {
                localNode.setActiveState(false);
            }
        }
        // The map is replaced whole, so entries from an earlier merge do not carry over.
        this.mLinkIdServerMap = tempArray;
    }
}
