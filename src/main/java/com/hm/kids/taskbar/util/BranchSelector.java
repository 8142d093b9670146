/*
 * Picks which next node a branching node should move to, given the branch information supplied for
 * it. create stores the node and the branch list in final fields, and each selectBranchNodeId call
 * recomputes from them in two steps. First, selectOutputValueNodeIdListByBranchKey turns branch
 * keys into a candidate ID list through the node's outputValue. Then the first candidate also
 * present in the node's nextNodeId is returned. Every failure returns -1, and failures past the
 * initial null check are logged first.
 */
package com.hm.kids.taskbar.util;

import com.blankj.utilcode.util.GsonUtils;
import com.hm.kids.bean.HmOpenNodeMessage;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.utils.HmLog;

import java.util.List;
import java.util.Map;

public class BranchSelector {
    private static final String TAG = "BranchUtil";
    private final LocalLessonConfig.NodeItem mPlayNodeItem;
    private final List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> mBranchNodeInfo;

    private BranchSelector(LocalLessonConfig.NodeItem playNodeItem, List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> branchNodeInfo){
        this.mPlayNodeItem = playNodeItem;
        this.mBranchNodeInfo = branchNodeInfo;
    }

    public static BranchSelector create(LocalLessonConfig.NodeItem playNodeItem, List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> branchNodeInfo){
        return new BranchSelector(playNodeItem, branchNodeInfo);
    }

    /**
     * Returns the list of the first branch entry, in branchNodeInfo order, whose data key exists
     * in outputValue with a non-empty list. It returns null when outputValue is null or empty or
     * no entry matches. branchNodeInfo must be non-null, which selectBranchNodeId checks before
     * calling.
     */
    private List<Integer> selectOutputValueNodeIdListByBranchKey(LocalLessonConfig.NodeItem playNodeItem, List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> branchNodeInfo){
        //遍历分支信息，同时在本地配置outPutValue里面查找相同的key，如果找到，取其值
        //获取值得逻辑是在多个Key里面，找第一个不空的值。
        List<Integer> mayByNextNodeIdList = null;
        Map<String, List<Integer>> mOutPutMap = playNodeItem.getNodeData().getOutputValue();
        if(mOutPutMap == null || mOutPutMap.size() == 0){
            HmLog.e(TAG, playNodeItem.getNodeName()+"中没有分支信息");
        }else{
            for (HmOpenNodeMessage.DataEntity.BranchInfoEntity itemEntity : branchNodeInfo){
                String key = itemEntity.getData();
                if(mOutPutMap.containsKey(key)){
                    List<Integer> nodeIdList = mOutPutMap.get(key);
                    if(nodeIdList != null && nodeIdList.size() > 0){
                        mayByNextNodeIdList = nodeIdList;
                        break;
                    }
                }
            }
            if(mayByNextNodeIdList == null || mayByNextNodeIdList.size() == 0){
                // Serialization for the log is wrapped so that a failure in it still logs a
                // shorter message instead of throwing out of branch selection.
                try {
                    String logInfo = GsonUtils.toJson(branchNodeInfo) +"与"+ GsonUtils.toJson(mOutPutMap) +"不存在相同的分支key";
                    HmLog.e(TAG, playNodeItem.getNodeName()+">>>取不到分支信息，不满足条件1："+logInfo);
                } catch (Exception e) {
                    HmLog.e(TAG, playNodeItem.getNodeName()+">>>取不到分支信息，不满足条件1。");
                    HmLog.e(TAG, e);
                }
            }
        }
        return mayByNextNodeIdList;
    }

    public int selectBranchNodeId(){
        //如果没有分支信息，返回-1
        List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> mBranchNodeInfo = this.mBranchNodeInfo;
        // Only null is rejected here; an empty list reaches the helper, matches nothing and ends
        // as -1 below.
        if(mBranchNodeInfo == null ){
            return -1;
        }
        //根据key找到那些可选的下一个节点ID
        List<Integer> mayByNextNodeIdList = selectOutputValueNodeIdListByBranchKey(mPlayNodeItem, mBranchNodeInfo);
        if(mayByNextNodeIdList == null || mayByNextNodeIdList.size() == 0){
            return -1;
        }
        HmLog.d(TAG, "发现一个分支列表："+mayByNextNodeIdList);
        //从可选的下一个节点里面寻找是本节点此刻设定的下一个
        List<Integer> mNextNodeIdList = mPlayNodeItem.getNextNodeId();
        // Candidate order decides, not nextNodeId order: candidates [5,7] with nextNodeId [7,5]
        // give 5, with [7,9] give 7, and with [9] give -1. nextNodeId must be non-null or indexOf
        // throws.
        for(Integer mayNodeId: mayByNextNodeIdList){
            if(mNextNodeIdList.indexOf(mayNodeId) > -1){
                return mayNodeId;
            }
        }
        //如果没有取到合适的分支,这里就不允许继续。
        try {
            String logInfo = GsonUtils.toJson(mayByNextNodeIdList)+"与"+ GsonUtils.toJson(mNextNodeIdList) +"没有交集";
            HmLog.e(TAG, mPlayNodeItem.getNodeName()+">>>取不到分支节点Id，不满足条件2："+logInfo);
        } catch (Exception e) {
            HmLog.e(TAG, mPlayNodeItem.getNodeName()+">>>取不到分支节点Id，不满足条件2");
            HmLog.e(TAG, e);
        }
        return -1;
    }
}
