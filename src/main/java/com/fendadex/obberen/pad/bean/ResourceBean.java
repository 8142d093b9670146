/*
 * Keeps local resource configs in eight name-keyed maps, one per ChapterConfigEnum category: two
 * H5 maps and six public and course live, record, record-lib and replay maps. getResourceConfig
 * and saveResourceConfig route a key to its map by enum, and the getters and setters pass the maps
 * out and in by reference. The two clean methods empty either the course and public group or the
 * H5 group. The filterH5Resource pair collects remote ResList entries that are missing from a
 * local map or differ from it in md5.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceBean {

  public static final String COURSE_RESOURCE_KEY = "courseResource";
  public static final String COURSE_SDK_KEY = "courseSdk";
  public static final String COURSE_SHARE_KEY = "courseShare";
  public static final String COURSE_VERSION_KEY = "courseVersion";
  /**
   * Every map starts empty rather than null, so lookups, saves and clears work before any setter
   * runs.
   */
  private HashMap<String, ResourceConfigBean> h5ResourceConfigMap = new HashMap<>();// H5资源
  private HashMap<String, ResourceConfigBean> h5ExtendResourceConfigMap =
      new HashMap<>();// H5扩展资源
  private HashMap<String, ResourceConfigBean> publicLiveConfigMap = new HashMap<>();// 公开课直播
  private HashMap<String, ResourceConfigBean> publicRecordConfigMap = new HashMap<>();// 公开课录播
  private HashMap<String, ResourceConfigBean> courseLiveConfigMap = new HashMap<>();// 体系课直播
  private HashMap<String, ResourceConfigBean> courseRecordConfigMap = new HashMap<>();// 体系课录播
  private HashMap<String, ResourceConfigBean> courseRecordLibsConfigMap = new HashMap<>();// 体系课录播lib
  private HashMap<String, ResourceConfigBean> courseReplayConfigMap = new HashMap<>();// 体系课回放
  private long time;

  /**
   * 清空所有课包相关都资源
   */
  public void cleanAllChapterConfig() {
    // The two H5 maps are left untouched here; cleanH5 empties those.
    publicLiveConfigMap.clear();
    publicRecordConfigMap.clear();
    courseLiveConfigMap.clear();
    courseRecordConfigMap.clear();
    courseRecordLibsConfigMap.clear();
    courseReplayConfigMap.clear();
  }

  public void cleanH5() {
    h5ResourceConfigMap.clear();
    h5ExtendResourceConfigMap.clear();
  }

  /**
   * Adds remoteBean to filterSet when no local config exists under its name, or when the two md5
   * values differ after both pass through StringUtils.null2Length0. Matching md5 adds nothing.
   * Repeats are collapsed only by the Set itself.
   */
  public void filterH5Resource(Set<AppConfigBean.ResList> filterSet,
      Map<String, ResourceConfigBean> resourceConfigMap, AppConfigBean.ResList remoteBean) {
    // remoteBean must not be null, because its name is read first as the lookup key. For example,
    // with local "a.js" md5 "x", a remote "a.js" with md5 "y" is added, while one with md5 "x" is
    // skipped.
    String remoteKey = remoteBean.getName();
    // 从拿到的本地配置文件中，查找对应key的数据
    ResourceConfigBean localBean = resourceConfigMap.get(remoteKey);
    if (localBean == null) {
      filterSet.add(remoteBean);
    } else {
      // Normalising both sides makes a null md5 equal to an empty one, so null on both sides
      // counts as a match and adds nothing.
      String remoteMd5 = StringUtils.null2Length0(remoteBean.getMd5());
      String localMd5 = StringUtils.null2Length0(localBean.getMd5());
      // 如果远端md5和本地的md5不一致，则加入集合
      if (!remoteMd5.equals(localMd5)) {
        filterSet.add(remoteBean);
      }
    }
  }

  /**
   * 获取课包直播配置
   *
   * @return 课包资源配置
   */
  public HashMap<String, ResourceConfigBean> getCourseLiveConfigMap() {
    // Returns the live map, not a copy, as every map getter here does, so a caller's put or clear
    // changes what getResourceConfig later finds.
    return courseLiveConfigMap;
  }

  /**
   * 获取课包录播配置
   *
   * @return 课包资源配置
   */
  public HashMap<String, ResourceConfigBean> getCourseRecordConfigMap() {
    return courseRecordConfigMap;
  }

  /**
   * 获取课包录播lib配置
   *
   * @return 课包资源lib配置
   */
  public HashMap<String, ResourceConfigBean> getCourseRecordLibsConfigMap() {
    return courseRecordLibsConfigMap;
  }

  /**
   * 获取课包回放配置
   *
   * @return 课包回放资源配置
   */
  public HashMap<String, ResourceConfigBean> getCourseReplayConfigMap() {
    return courseReplayConfigMap;
  }

  public HashMap<String, ResourceConfigBean> getH5ExtendResourceConfigMap() {
    return h5ExtendResourceConfigMap;
  }

  public HashMap<String, ResourceConfigBean> getH5ResourceConfigMap() {
    return h5ResourceConfigMap;
  }

  /**
   * 获取公开课直播配置
   *
   * @return 公开课资源配置
   */
  public HashMap<String, ResourceConfigBean> getPublicLiveConfigMap() {
    return publicLiveConfigMap;
  }

  /**
   * 获取公开课录播配置
   *
   * @return 公开课资源配置
   */
  public HashMap<String, ResourceConfigBean> getPublicRecordConfigMap() {
    return publicRecordConfigMap;
  }

  /**
   * 获取配置
   *
   * @param chapterConfigEnum 不同类型
   * @param key 不同资源含义
   */
  public ResourceConfigBean getResourceConfig(ChapterConfigEnum chapterConfigEnum, String key) {
    // Stays null for a key absent from the chosen map and for any enum constant that falls to
    // default.
    ResourceConfigBean resourceConfigBean = null;
    // A null chapterConfigEnum makes this enum switch throw NullPointerException before any map is
    // read.
    switch (chapterConfigEnum) {
      case H5_JS:
        resourceConfigBean = h5ResourceConfigMap.get(key);
        break;
      case H5_JS_EXTEND:
        resourceConfigBean = h5ExtendResourceConfigMap.get(key);
        break;
      case PUBLIC_LIVE:
        resourceConfigBean = publicLiveConfigMap.get(key);
        break;
      case PUBLIC_RECORD:
        resourceConfigBean = publicRecordConfigMap.get(key);
        break;
      case COURSE_LIVE:
        resourceConfigBean = courseLiveConfigMap.get(key);
        break;
      case COURSE_RECORD:
        resourceConfigBean = courseRecordConfigMap.get(key);
        break;
      case COURSE_RECORD_LIBS:
        resourceConfigBean = courseRecordLibsConfigMap.get(key);
        break;
      case COURSE_REPLAY:
        resourceConfigBean = courseReplayConfigMap.get(key);
        break;
      default:
        break;
    }
    return resourceConfigBean;
  }

  public long getTime() {
    return time;
  }

  /**
   * 保存配置
   *
   * @param chapterConfigEnum 不同类型
   * @param key 不同资源含义
   * @param resourceConfig 资源具体内容
   */
  public void saveResourceConfig(ChapterConfigEnum chapterConfigEnum, String key,
      ResourceConfigBean resourceConfig) {
    // Keys rejected by StringUtils.isEmpty are ignored entirely, so such a key can be neither
    // stored nor removed.
    if (StringUtils.isEmpty(key)) {
      return;
    }
    switch (chapterConfigEnum) {
      case H5_JS:
        // A null resourceConfig deletes the key instead of storing null. For example, saving H5_JS
        // with key "k" and a null config removes "k" from h5ResourceConfigMap, and this method
        // never puts a null value into any map.
        if (resourceConfig != null) {
          h5ResourceConfigMap.put(key, resourceConfig);
        } else {
          h5ResourceConfigMap.remove(key);
        }
        break;
      case H5_JS_EXTEND:
        if (resourceConfig != null) {
          h5ExtendResourceConfigMap.put(key, resourceConfig);
        } else {
          h5ExtendResourceConfigMap.remove(key);
        }
        break;
      case PUBLIC_LIVE:
        if (resourceConfig != null) {
          publicLiveConfigMap.put(key, resourceConfig);
        } else {
          publicLiveConfigMap.remove(key);
        }
        break;
      case PUBLIC_RECORD:
        if (resourceConfig != null) {
          publicRecordConfigMap.put(key, resourceConfig);
        } else {
          publicRecordConfigMap.remove(key);
        }
        break;
      case COURSE_LIVE:
        if (resourceConfig != null) {
          courseLiveConfigMap.put(key, resourceConfig);
        } else {
          courseLiveConfigMap.remove(key);
        }
        break;
      case COURSE_RECORD:
        if (resourceConfig != null) {
          courseRecordConfigMap.put(key, resourceConfig);
        } else {
          courseRecordConfigMap.remove(key);
        }
        break;
      case COURSE_RECORD_LIBS:
        if (resourceConfig != null) {
          courseRecordLibsConfigMap.put(key, resourceConfig);
        } else {
          courseRecordLibsConfigMap.remove(key);
        }
        break;
      case COURSE_REPLAY:
        if (resourceConfig != null) {
          courseReplayConfigMap.put(key, resourceConfig);
        } else {
          courseReplayConfigMap.remove(key);
        }
        break;
      // Enum constants without a case are ignored without error, matching getResourceConfig.
      default:
        break;
    }
  }

  /**
   * 设置课包直播配置
   */
  public void setCourseLiveConfigMap(HashMap<String, ResourceConfigBean> courseLiveConfigMap) {
    // The given map itself becomes the store, as with every setter here, so later
    // saveResourceConfig and clean calls change the caller's map too.
    this.courseLiveConfigMap = courseLiveConfigMap;
  }

  /**
   * 设置课包录播配置
   */
  public void setCourseRecordConfigMap(HashMap<String, ResourceConfigBean> courseRecordConfigMap) {
    this.courseRecordConfigMap = courseRecordConfigMap;
  }

  /**
   * 设置课包录播lib配置
   */
  public void setCourseRecordLibsConfigMap(
      HashMap<String, ResourceConfigBean> courseRecordLibsConfigMap) {
    this.courseRecordLibsConfigMap = courseRecordLibsConfigMap;
  }

  /**
   * 设置课包回放配置
   */
  public void setCourseReplayConfigMap(
      HashMap<String, ResourceConfigBean> courseReplayConfigMap) {
    this.courseReplayConfigMap = courseReplayConfigMap;
  }

  /**
   * 设置H5扩展资源
   */
  public void setH5ExtendResourceConfigMap(
      HashMap<String, ResourceConfigBean> h5ExtendResourceConfigMap) {
    this.h5ExtendResourceConfigMap = h5ExtendResourceConfigMap;
  }

  /**
   * 设置H5资源
   */
  public void setH5ResourceConfigMap(HashMap<String, ResourceConfigBean> h5ResourceConfigMap) {
    this.h5ResourceConfigMap = h5ResourceConfigMap;
  }

  /**
   * 设置公开课直播配置
   */
  public void setPublicLiveConfigMap(HashMap<String, ResourceConfigBean> publicLiveConfigMap) {
    this.publicLiveConfigMap = publicLiveConfigMap;
  }

  /**
   * 设置公开课录播配置
   */
  public void setPublicRecordConfigMap(HashMap<String, ResourceConfigBean> publicRecordConfigMap) {
    this.publicRecordConfigMap = publicRecordConfigMap;
  }

  public void setTime(long time) {
    this.time = time;
  }

  /**
   * Static list-based variant meant to be called once per remote entry with the same md5List and
   * filterList. md5List records each md5 already taken, so entries with different names but the
   * same md5 add only the first. For example, if A and B are both absent locally with md5 "m", A
   * goes into filterList and "m" into md5List, and B is then skipped. The two lists grow together,
   * one md5 per added bean.
   */
  public static void filterH5Resource(List<String> md5List, List<AppConfigBean.ResList> filterList,
      Map<String, ResourceConfigBean> resourceConfigMap, AppConfigBean.ResList remoteBean) {
    String remoteKey = remoteBean.getName();
    // 从资源配置中获取对应的key，如果没有对应的资源，则加入列表
    ResourceConfigBean localBean = resourceConfigMap.get(remoteKey);
    if (localBean == null) {
      // The md5 recorded and checked here is the raw value, not the StringUtils.null2Length0 result
      // used for the comparison below.
      if (!md5List.contains(remoteBean.getMd5())) {
        md5List.add(remoteBean.getMd5());
        filterList.add(remoteBean);
      }
    } else {
      String remoteMd5 = StringUtils.null2Length0(remoteBean.getMd5());
      String localMd5 = StringUtils.null2Length0(localBean.getMd5());
      // 如果远端md5和本地的md5不一致，则加入列表
      if (!remoteMd5.equals(localMd5)) {
        // The md5List check spans both branches, so an md5 already taken by an entry missing
        // locally also blocks a mismatched entry here, and the reverse.
        if (!md5List.contains(remoteBean.getMd5())) {
          md5List.add(remoteBean.getMd5());
          filterList.add(remoteBean);
        }
      }
    }
  }
}
