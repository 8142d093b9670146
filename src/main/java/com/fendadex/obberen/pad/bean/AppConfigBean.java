/*
 * Holds the app configuration sent by the server: a CDN host, a large set of module switches, a
 * list of downloadable resources, a type, a pair of domains and a key block. Nearly every member
 * is a plain holder filled by Gson-style deserialization. Values inside ModuleConfigBean are
 * wrapped in small config objects (int, long, string and list variants) that share the IValue read
 * interface. Some getters and field initializers supply defaults when a key is absent.
 * getResourceConfigLists reads res_list and turns the qualifying entries into ResourceConfigBean
 * download tasks. ResList can also be written to and rebuilt from an Android Parcel.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Top-level holder of the configuration. Every object field starts as null and type starts at 0
 * until a setter or deserialization fills it. None of the getters at this level substitute
 * defaults, so callers must check each of them for null.
 */
public class AppConfigBean {
    private String cdn_host;

    private ModuleConfigBean module_config;

    /**
     * Raw resource entries in the order the response listed them. The field may be null when the
     * response carries no list; getResourceConfigLists treats that case as an empty list.
     */
    private ArrayList<ResList> res_list;

    private int type;

    private UrlData url_data;

    private ObbeRen obberen;

    /**
     * Matches the name exactly and case-sensitively against three fixed names. A null name gives
     * false, because equals is called on each literal and not on name, so no exception can occur.
     * Making another module part of the download set means adding its name here.
     */
    private boolean checkIsRequired(String name) {
        return "student_h5_script".equals(name) ||
                "student_h5_res".equals(name) ||
                "student_h5_fonts".equals(name);
    }

    /**
     * 根据服务器返回的res_list参数 挑出所需的业务模块内容
     */
    public ArrayList<ResourceConfigBean> getResourceConfigLists() {

        // A new list is built on every call, so callers may change the result without affecting
        // this bean or later calls. When res_list is absent the method returns this empty list,
        // never null.
        ArrayList<ResourceConfigBean> downloadList = new ArrayList<>();
        ArrayList<ResList> res_list = this.getRes_list();
        if (null == res_list) {
            return downloadList;
        }
        // These locals are declared once but reassigned at the top of every iteration, so no value
        // from one entry can carry into the checks for the next.
        String name = "";
        String res_url = "";
        String md5 = "";
        String version = "";
        for (ResList resList : res_list) {
            name = resList.getName();
            res_url = resList.getRes_url();
            md5 = resList.getMd5();
            version = resList.getVersion();
            // 比对字段，过滤数据，当url，md5，版本号中任一字段为空->视为异常错误 不予启动下载
            if (StringUtils.isEmpty(res_url) || StringUtils.isEmpty(md5) || StringUtils.isEmpty(version)) {
                continue;
            }
            //若不是必须下载的业务模块列表 则跳过
            boolean required = checkIsRequired(name);
            // An entry is kept only if it passes both tests. Example: the entries
            // [student_h5_script, type 1, all fields set], [student_h5_res, type 1, md5 empty] and
            // [other, type 1, all fields set] give a one-item result for student_h5_script. An
            // entry named student_h5_fonts with res_type 2 is also dropped.
            int res_type = resList.getRes_type();
            if (res_type == 1 && required) {
                //创建ResourceConfigBean实例
                ResourceConfigBean configItemBean = new ResourceConfigBean();
                // The entry name becomes both the download key and the resource key. Every item
                // produced gets the H5_JS chapter category, whichever of the three names matched.
                // Duplicate entries are not merged: two identical qualifying entries produce two
                // items.
                configItemBean.setDownloadKey(resList.getName());
                configItemBean.setResourceKey(resList.getName());
                configItemBean.setUrl(res_url);
                configItemBean.setMd5(md5);
                configItemBean.setChapterConfigEnum(ChapterConfigEnum.H5_JS);
                configItemBean.setVersion(version);
                downloadList.add(configItemBean);
            }
        }

        // Items appear in the same relative order as their entries in res_list. un_zip_path is
        // never copied into the result.
        return downloadList;

    }

    public String getCdn_host() {
        return cdn_host;
    }

    public ModuleConfigBean getModule_config() {
        return module_config;
    }

    /**
     * Returns the stored list itself, not a copy. Entries added or removed through it change what
     * the next getResourceConfigLists call produces.
     */
    public ArrayList<ResList> getRes_list() {
        return res_list;
    }

    public int getType() {
        return type;
    }

    public UrlData getUrl_data() {
        return url_data;
    }

    public ObbeRen getObberen() {
        return obberen;
    }

    public void setCdn_host(String cdn_host) {
        this.cdn_host = cdn_host;
    }

    public void setModule_config(ModuleConfigBean module_config) {
        this.module_config = module_config;
    }

    /**
     * Replaces the list that getResourceConfigLists reads. Null is accepted, and the next call
     * then returns an empty result.
     */
    public void setRes_list(ArrayList<ResList> res_list) {
        this.res_list = res_list;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl_data(UrlData url_data) {
        this.url_data = url_data;
    }

    public void setObberen(ObbeRen obberen) {
        this.obberen = obberen;
    }

    /**
     * Module switches and per-module values. Each key maps to a wrapper object rather than a bare
     * number or string. The getters are of three kinds. Plain getters return null when the key was
     * absent, for example getCdn_enable and getPlayback. Some getters return a wrapper whose
     * default comes from a field initializer. Others create a default wrapper on first read and
     * store it in the field. Callers must check the plain kind for null before calling getValue.
     */
    public static class ModuleConfigBean {

        //ai 默认关闭
        private IntValueConfig ai_func_active = new IntValueConfig(0);
        private IntValueConfig advance_goclass_time;
        private IntValueConfig amusement_park;
        private IntValueConfig android_downloadH5_alert;
        private IntValueConfig apple_order;
        private IntValueConfig baby_evaluation;
        private IntValueConfig camp_entry;
        /**
         * The Gson annotation reads this field from its primary key or from the alternate key. The
         * Java field name is never used as the JSON key, so renaming the field does not change
         * what is read.
         */
        @SerializedName(alternate = "www.obberen.cn", value = "www_obberen_cn")
        private ListValueConfig cdn_crm;
        @SerializedName(alternate = "edu.obberen.cn", value = "edu_obberen_cn")
        private ListValueConfig cdn_edu;
        private IntValueConfig cdn_enable;
        @SerializedName(alternate = "game-oss.obberen.cn", value = "game-oss_obberen_cn")
        private ListValueConfig cdn_game;
        @SerializedName(alternate = "aic-gw.obberen.cn", value = "aic_gw_obberen_cn")
        private ListValueConfig cdn_aicGw;
        @SerializedName(alternate = "test-cdn.obberen.cn", value = "test-cdn_obberen_cn")
        private ListValueConfig cdn_gameOSS_test;
        /**
         * This field accepts three alternate keys as well as the primary key. When a response
         * contains more than one of these keys, Gson keeps the value it reads last.
         */
        @SerializedName(alternate = {"pb-oss.obberen.cn", "https://pb-oss.obberen.cn","https://game-obberen-1253622427.cos.ap-guangzhou.myqcloud.com"}, value = "pb-oss_obberen_cn")
        private ListValueConfig cdn_pbOSS;
        @SerializedName(alternate = "crm-oss.obberen.cn", value = "crm-oss_obberen_cn")
        private ListValueConfig cdn_photo;
        @SerializedName(alternate = "pb.obberen.cn", value = "pb_obberen_cn")
        private ListValueConfig cdn_playbackRes;
        private IntValueConfig check_network;
        private IntValueConfig computing_camp;
        private StringValueConfig content;
        private IntValueConfig create_time;
        private StringValueConfig device_type;
        private IntValueConfig evaluation_centre;
        private IntValueConfig evaluation_entry;
        private IntValueConfig evaluation_task_card;
        private IntValueConfig feedback_consult_service;
        private IntValueConfig fixLayaSize_Switch;
        private ListValueConfig game_oss_probe_speed;
        private IntValueConfig global_class_reminder;
        private IntValueConfig grade_evaluation;
        private IntValueConfig graduate_evaluation_Spring;
        private IntValueConfig h5_update_alert_size_limit;
        private IntValueConfig hd_enable;
        private IntValueConfig huawei_1024_enable;
        private IntValueConfig id;
        private IntValueConfig index_course_task_card;
        private IntValueConfig interceptor_enable;
        private IntValueConfig intercycle;
        private IntValueConfig ios_memory_limit;
        private IntValueConfig is_prestrain;
        private IntValueConfig live_restart_service;//直播间重启服务 默认关闭
        private IntValueConfig live_upload_machine_id_delay_time;//进入直播课，上传设备id的延迟时间，默认值1000
        private IntValueConfig live_upload_machine_id_random_num;//进入直播课，上传设备id的随机等待时间，默认值120
        private IntValueConfig lt_teachingvideo;
        private IntValueConfig missed_lesson;
        private IntValueConfig multiple_on_stage;
        private IntValueConfig my_course_centre;
        private IntValueConfig online_work;
        private IntValueConfig open_h5;
        private IntValueConfig open_time_review_course;
        private IntValueConfig parent_elfhome;
        private IntValueConfig pc_memory_limit;
        private IntValueConfig personality_question_config;
        private IntValueConfig phase_evaluation;
        private IntValueConfig playback;
        private ListValueConfig preclass_experience_tailnums;
        private ListValueConfig preclass_experience_whitelist;
        private IntValueConfig progress_bar;
        private StringValueConfig project;
        private IntValueConfig record;
        private IntValueConfig record_centre;
        private IntValueConfig reduce_resolution;
        private IntValueConfig setting_consult_service;
        private IntValueConfig show_playback_btn;
        private IntValueConfig show_spirits;
        private IntValueConfig socket_courseware;
        private IntValueConfig spe_computing_camp;
        private IntValueConfig spirits_centre;
        private IntValueConfig stage_evaluation;
        private IntValueConfig status;
        private IntValueConfig subject_evaluation;
        private IntValueConfig test_CDN;
        private IntValueConfig update_time;
        private StringValueConfig version_name;
        private StringValueConfig version_number;
        private StringValueConfig version_package_update_time;
        private IntValueConfig video_class;
        private IntValueConfig video_little_teacher_guidence;
        /**
         * Field initializers like these give the defaults that remain when deserialization leaves
         * the field untouched. A key that is present in the response replaces the whole wrapper
         * with the value the response carries.
         */
        private IntValueConfig ai_func_report_interval = new IntValueConfig(60);
        private IntValueConfig ai_func_check_interval = new IntValueConfig(10);//检测异常间隔
        private IntValueConfig ai_func_push_interval = new IntValueConfig(5);
        private IntValueConfig report_ai_after_class = new IntValueConfig(0);//下课后是否上传ai数据 默认关闭
        private IntValueConfig ai_turn_off_notice_interval = new IntValueConfig(20);//ai关闭提示展示间隔
        private IntValueConfig One_click_login = new IntValueConfig(0);//一键登录  0 关闭
        private IntValueConfig open_txcloud_rtc = new IntValueConfig(0);//开启腾讯云rtc 0-默认关闭
        private IntValueConfig switch_playback_online = new IntValueConfig(0);//视频 回放切换播放源 0-默认关闭
        private IntValueConfig cleanCourseCache = new IntValueConfig(0); //清除课程缓存 0-关闭
        private IntValueConfig recording_channel = new IntValueConfig(0); // 录屏通道，默认0
        private IntValueConfig online_consulting = new IntValueConfig(0);// 在线客服入口 0-默认关闭
        private IntValueConfig ViewEncourse = new IntValueConfig(0);
        private IntValueConfig helpline = new IntValueConfig(0);// 客服电话入口 0-默认关闭
        private IntValueConfig edu_test = new IntValueConfig(0);// 官方测试   0-默认关闭
        private IntValueConfig free_excise = new IntValueConfig(1);// 课前课上显示自由练
        private IntValueConfig let_all_to_air = new IntValueConfig(1);// 让所有人都上台
        private IntValueConfig let_stu_scale = new IntValueConfig(1);
        private IntValueConfig liveClassroom_faultReporting = new IntValueConfig(0);// 直播间故障上报
        private IntValueConfig prove_tparent_helpline = new IntValueConfig(1);
        private StringValueConfig Sensors_AnalyticsURL;// 神策配置url
        /**
         * The MTA, BI and Sennors switches have no initializer. Their getters substitute a value
         * of 1 when the field is absent. DIBuriedPoint_Switch instead gets its 1 from the
         * initializer below.
         */
        private IntValueConfig MTABuriedPoint_Switch;//MTA 开关 0 关闭 1开启
        private IntValueConfig BIBuriedPoint_Switch;//BI开关 0 关闭 1开启
        private IntValueConfig Sennors_Switch;//神策
        private IntValueConfig DIBuriedPoint_Switch = new IntValueConfig(1);//开关 0 关闭 1开启
        private IntValueConfig live_can_photo = new IntValueConfig(1);//直播间课上允许拍照，默认是1，允许拍照;0可以关闭
        private IntValueConfig android_log_type = new IntValueConfig(0);//日志等级配置，默认0

        private IntValueConfig openOkDownload;//新下载框架开关
        private IntValueConfig logs_oss_type;//日志上传通道，默认0
        /**
         * These annotations map snake-case keys onto camel-case fields. Changing an annotation
         * string changes which key is read, while renaming the field does not.
         */
        @SerializedName("high_defense_domain_map_list")
        private ListValueConfig highDefenseDomainMapList;
        @SerializedName("high_defense_inferface_list")
        private ListValueConfig highDefenseInterfaceList;
        @SerializedName("httpdns_white_list")
        private ListValueConfig httpDnsWhiteList;
        @SerializedName("httpdns_close")
        private IntValueConfig httpdnsClose;

        @SerializedName("app_token_renewal")
        private IntValueConfig appTokenRenewal;//app_token续期配置开关
        @SerializedName("app_token_renewal_black_list")
        private ListValueConfig appTokenRenewalBlackList;//app_token黑名单
        /**
         * This is the only long-valued entry in the class. Its getter has no default and may
         * return null.
         */
        @SerializedName("app_token_renewalTime")
        private LongValueConfig appTokenRenewaltime;//app_token续期间隔
        /**
         * The key contains a hyphen and upper-case letters that cannot appear in a Java field
         * name, so only this annotation binds it.
         */
        @SerializedName("CDN-GAMEOSS")
        private ListValueConfig CDN_GAMEOSS;

        @SerializedName("workOrder_screenShots")
        private IntValueConfig workOrderScreenShots;
        private IntValueConfig ali_arms_log_switch;//阿里ARMS日志开关，-1代表使用默认的数值


        private IntValueConfig isOpenBgm = new IntValueConfig(1); //直播间背景音乐开关：0-关闭 1-打开
        /**
         * Built with the no-argument constructor, so this wrapper's value starts at 0 and its name
         * at null.
         */
        private IntValueConfig overseas_agreement = new IntValueConfig();


        public IntValueConfig getAdvance_goclass_time() {
            return advance_goclass_time;
        }

        /**
         * The initializer supplies 0 when the response omits the key. The getter does not check
         * for null, so it can still return null if the field is ever set to null.
         */
        public IntValueConfig getAi_func_active() {
            return ai_func_active;
        }

        public IntValueConfig getAi_func_check_interval() {
            return ai_func_check_interval;
        }

        public IntValueConfig getAi_func_push_interval() {
            return ai_func_push_interval;
        }

        public IntValueConfig getAi_func_report_interval() {
            return ai_func_report_interval;
        }

        public IntValueConfig getAi_turn_off_notice_interval() {
            return ai_turn_off_notice_interval;
        }

        /**
         * On first read with no value, this creates a wrapper holding -1, stores it and returns
         * it, so later calls return the same object. The wrapper's name stays null.
         */
        public IntValueConfig getAli_arms_log_switch() {
            if (ali_arms_log_switch == null) {
                ali_arms_log_switch = new IntValueConfig();
                ali_arms_log_switch.setValue(-1);
            }
            return ali_arms_log_switch;
        }

        public IntValueConfig getAmusement_park() {
            return amusement_park;
        }

        public IntValueConfig getAndroid_downloadH5_alert() {
            return android_downloadH5_alert;
        }

        public IntValueConfig getAndroid_log_type() {
            return android_log_type;
        }

        public IntValueConfig getAppTokenRenewal() {
            return appTokenRenewal;
        }

        public ListValueConfig getAppTokenRenewalBlackList() {
            return appTokenRenewalBlackList;
        }

        public LongValueConfig getAppTokenRenewaltime() {
            return appTokenRenewaltime;
        }

        public IntValueConfig getApple_order() {
            return apple_order;
        }

        /**
         * The default here is 1, unlike most switches, so this switch reads as on unless the
         * response sends a value. The stored default is the same object on every later call.
         */
        public IntValueConfig getBIBuriedPoint_Switch() {
            if (BIBuriedPoint_Switch == null) {
                BIBuriedPoint_Switch = new IntValueConfig();
                BIBuriedPoint_Switch.setValue(1);
            }
            return BIBuriedPoint_Switch;
        }

        public IntValueConfig getBaby_evaluation() {
            return baby_evaluation;
        }

        public ListValueConfig getCDN_GAMEOSS() {
            return CDN_GAMEOSS;
        }

        public IntValueConfig getCamp_entry() {
            return camp_entry;
        }

        public ListValueConfig getCdn_aicGw() {
            return cdn_aicGw;
        }

        public ListValueConfig getCdn_crm() {
            return cdn_crm;
        }

        public ListValueConfig getCdn_edu() {
            return cdn_edu;
        }

        public IntValueConfig getCdn_enable() {
            return cdn_enable;
        }

        public ListValueConfig getCdn_game() {
            return cdn_game;
        }

        public ListValueConfig getCdn_gameOSS_test() {
            return cdn_gameOSS_test;
        }

        public ListValueConfig getCdn_pbOSS() {
            return cdn_pbOSS;
        }

        public ListValueConfig getCdn_photo() {
            return cdn_photo;
        }

        public ListValueConfig getCdn_playbackRes() {
            return cdn_playbackRes;
        }

        public IntValueConfig getCheck_network() {
            return check_network;
        }

        public IntValueConfig getCleanCourseCache() {
            return cleanCourseCache;
        }

        public IntValueConfig getComputing_camp() {
            return computing_camp;
        }

        public StringValueConfig getContent() {
            return content;
        }

        public IntValueConfig getCreate_time() {
            return create_time;
        }

        /**
         * This getter has no null check, unlike the BI and MTA getters. The initializer supplies
         * 1, but if the field is ever set to null this returns null.
         */
        public IntValueConfig getDIBuriedPoint_Switch() {
            return DIBuriedPoint_Switch;
        }

        public StringValueConfig getDevice_type() {
            return device_type;
        }

        public IntValueConfig getEdu_test() {
            return edu_test;
        }

        public IntValueConfig getEvaluation_centre() {
            return evaluation_centre;
        }

        public IntValueConfig getEvaluation_entry() {
            return evaluation_entry;
        }

        public IntValueConfig getEvaluation_task_card() {
            return evaluation_task_card;
        }

        /**
         * Returns a stored wrapper holding 1 when the key was absent, so this feature defaults to
         * on.
         */
        public IntValueConfig getFeedback_consult_service() {
            if (feedback_consult_service == null) {
                feedback_consult_service = new IntValueConfig();
                feedback_consult_service.setValue(1);
            }
            return feedback_consult_service;
        }

        public IntValueConfig getFixLayaSize_Switch() {
            return fixLayaSize_Switch;
        }

        public IntValueConfig getFree_excise() {
            return free_excise;
        }

        public ListValueConfig getGame_oss_probe_speed() {
            return game_oss_probe_speed;
        }

        /**
         * Same pattern as above: a missing value becomes a stored wrapper holding 1.
         */
        public IntValueConfig getGlobal_class_reminder() {
            if (global_class_reminder == null) {
                global_class_reminder = new IntValueConfig();
                global_class_reminder.setValue(1);
            }
            return global_class_reminder;
        }

        public IntValueConfig getGrade_evaluation() {
            return grade_evaluation;
        }

        public IntValueConfig getGraduate_evaluation_Spring() {
            return graduate_evaluation_Spring;
        }

        public IntValueConfig getH5_update_alert_size_limit() {
            return h5_update_alert_size_limit;
        }

        public IntValueConfig getHd_enable() {
            return hd_enable;
        }

        public IntValueConfig getHelpline() {
            return helpline;
        }

        public ListValueConfig getHighDefenseDomainMapList() {
            return highDefenseDomainMapList;
        }

        public ListValueConfig getHighDefenseInterfaceList() {
            return highDefenseInterfaceList;
        }

        public ListValueConfig getHttpDnsWhiteList() {
            return httpDnsWhiteList;
        }

        public IntValueConfig getHttpdnsClose() {
            return httpdnsClose;
        }

        /**
         * A missing value becomes a stored wrapper holding 1. Later calls return that same object.
         */
        public IntValueConfig getHuawei_1024_enable() {
            if (huawei_1024_enable == null) {
                huawei_1024_enable = new IntValueConfig();
                huawei_1024_enable.setValue(1);
            }
            return huawei_1024_enable;
        }

        public IntValueConfig getId() {
            return id;
        }

        public IntValueConfig getIndex_course_task_card() {
            return index_course_task_card;
        }

        public IntValueConfig getInterceptor_enable() {
            return interceptor_enable;
        }

        public IntValueConfig getIntercycle() {
            return intercycle;
        }

        public IntValueConfig getIos_memory_limit() {
            return ios_memory_limit;
        }

        public IntValueConfig getIsOpenBgm() {
            return isOpenBgm;
        }

        public IntValueConfig getIs_prestrain() {
            return is_prestrain;
        }

        public IntValueConfig getLet_all_to_air() {
            return let_all_to_air;
        }

        public IntValueConfig getLet_stu_scale() {
            return let_stu_scale;
        }

        public IntValueConfig getLiveClassroom_faultReporting() {
            return liveClassroom_faultReporting;
        }

        public IntValueConfig getLive_can_photo() {
            return live_can_photo;
        }

        public IntValueConfig getLive_restart_service() {
            if (live_restart_service == null) {
                live_restart_service = new IntValueConfig();
                //直播间重启默认关闭
                live_restart_service.setValue(0);
            }
            return live_restart_service;
        }

        /**
         * The defaults of 1000 here and 120 below are stored in their fields. A caller that
         * changes the value on the returned wrapper therefore changes what every later read sees.
         */
        public IntValueConfig getLive_upload_machine_id_delay_time() {
            if (live_upload_machine_id_delay_time == null) {
                live_upload_machine_id_delay_time = new IntValueConfig();
                //延迟时间默认1000
                live_upload_machine_id_delay_time.setValue(1000);
            }
            return live_upload_machine_id_delay_time;
        }

        public IntValueConfig getLive_upload_machine_id_random_num() {
            if (live_upload_machine_id_random_num == null) {
                live_upload_machine_id_random_num = new IntValueConfig();
                //随机等待时间间隔 默认120
                live_upload_machine_id_random_num.setValue(120);
            }
            return live_upload_machine_id_random_num;
        }

        /**
         * Besides the value 0, this default also sets an empty name. No other lazy default in this
         * class sets a name.
         */
        public IntValueConfig getLogs_oss_type() {
            if (logs_oss_type == null) {
                logs_oss_type = new IntValueConfig();
                logs_oss_type.setValue(0);
                logs_oss_type.setName("");
            }
            return logs_oss_type;
        }

        public IntValueConfig getLt_teachingvideo() {
            return lt_teachingvideo;
        }

        public IntValueConfig getMTABuriedPoint_Switch() {
            if (MTABuriedPoint_Switch == null) {
                MTABuriedPoint_Switch = new IntValueConfig();
                MTABuriedPoint_Switch.setValue(1);
            }
            return MTABuriedPoint_Switch;
        }

        public IntValueConfig getMissed_lesson() {
            return missed_lesson;
        }

        public IntValueConfig getMultiple_on_stage() {
            return multiple_on_stage;
        }

        public IntValueConfig getMy_course_centre() {
            return my_course_centre;
        }

        public IntValueConfig getOne_click_login() {
            return One_click_login;
        }

        public IntValueConfig getOnline_consulting() {
            return online_consulting;
        }

        public IntValueConfig getOnline_work() {
            return online_work;
        }

        /**
         * Uses the int constructor instead of setValue. The stored result is the same: a wrapper
         * holding 1.
         */
        public IntValueConfig getOpenOkDownload() {
            if (openOkDownload == null) {
                openOkDownload = new IntValueConfig(1);
            }
            return openOkDownload;
        }

        /**
         * The null branch already sets 1, so the setValue after it only has an effect on a wrapper
         * that came from the response or from setOpen_h5. That wrapper is changed in place.
         */
        public IntValueConfig getOpen_h5() {
            if (open_h5 == null) {
                open_h5 = new IntValueConfig();
                open_h5.setValue(1);
            }
            // 始终强制开启，忽略服务器下发的值
            open_h5.setValue(1);
            return open_h5;
        }

        public IntValueConfig getOpen_time_review_course() {
            return open_time_review_course;
        }

        public IntValueConfig getOpen_txcloud_rtc() {
            return open_txcloud_rtc;
        }

        public IntValueConfig getOverseas_agreement() {
            return overseas_agreement;
        }

        public IntValueConfig getParent_elfhome() {
            return parent_elfhome;
        }

        public IntValueConfig getPc_memory_limit() {
            return pc_memory_limit;
        }

        /**
         * A default of 0 is what a new IntValueConfig already holds. The branch exists so that
         * this getter never returns null.
         */
        public IntValueConfig getPersonality_question_config() {
            if (personality_question_config == null) {
                personality_question_config = new IntValueConfig();
                personality_question_config.setValue(0);
            }
            return personality_question_config;
        }

        public IntValueConfig getPhase_evaluation() {
            return phase_evaluation;
        }

        public IntValueConfig getPlayback() {
            return playback;
        }

        /**
         * The created wrapper holds a null list. Callers get a non-null config but must still
         * check getValue for null before using the list.
         */
        public ListValueConfig getPreclass_experience_tailnums() {
            if (preclass_experience_tailnums == null) {
                preclass_experience_tailnums = new ListValueConfig();
            }
            return preclass_experience_tailnums;
        }

        public ListValueConfig getPreclass_experience_whitelist() {
            if (preclass_experience_whitelist == null) {
                preclass_experience_whitelist = new ListValueConfig();
            }
            return preclass_experience_whitelist;
        }

        public IntValueConfig getProgress_bar() {
            return progress_bar;
        }

        public StringValueConfig getProject() {
            return project;
        }

        public IntValueConfig getProve_tparent_helpline() {
            return prove_tparent_helpline;
        }

        public IntValueConfig getRecord() {
            return record;
        }

        public IntValueConfig getRecord_centre() {
            return record_centre;
        }

        /**
         * The getter name differs from the field name recording_channel, and the class has no
         * setter for this field.
         */
        public IntValueConfig getRecordingChannel() {
            return recording_channel;
        }

        /**
         * Like the other 0 defaults, this branch only guarantees a non-null wrapper. The value it
         * holds matches a freshly built one.
         */
        public IntValueConfig getReduce_resolution() {
            if (reduce_resolution == null) {
                reduce_resolution = new IntValueConfig();
                reduce_resolution.setValue(0);
            }
            return reduce_resolution;
        }

        public IntValueConfig getReport_ai_after_class() {
            return report_ai_after_class;
        }

        /**
         * A missing value becomes a stored wrapper holding 1. The Sennors name stands as spelled
         * and is used consistently by its setter.
         */
        public IntValueConfig getSennors_Switch() {
            if (Sennors_Switch == null) {
                Sennors_Switch = new IntValueConfig();
                Sennors_Switch.setValue(1);
            }
            return Sennors_Switch;
        }

        public StringValueConfig getSensors_AnalyticsURL() {
            return Sensors_AnalyticsURL;
        }

        public IntValueConfig getSetting_consult_service() {
            if (setting_consult_service == null) {
                setting_consult_service = new IntValueConfig();
                setting_consult_service.setValue(0);
            }
            return setting_consult_service;
        }

        public IntValueConfig getShow_playback_btn() {
            return show_playback_btn;
        }

        public IntValueConfig getShow_spirits() {
            return show_spirits;
        }

        public IntValueConfig getSocket_courseware() {
            if (socket_courseware == null) {
                socket_courseware = new IntValueConfig();
                //课件Socket服务开关,默认0
                socket_courseware.setValue(0);
            }
            return socket_courseware;
        }

        public IntValueConfig getSpe_computing_camp() {
            return spe_computing_camp;
        }

        public IntValueConfig getSpirits_centre() {
            return spirits_centre;
        }

        public IntValueConfig getStage_evaluation() {
            return stage_evaluation;
        }

        public IntValueConfig getStatus() {
            return status;
        }

        public IntValueConfig getSubject_evaluation() {
            return subject_evaluation;
        }

        public IntValueConfig getSwitch_playback_online() {
            return switch_playback_online;
        }

        public IntValueConfig getTest_CDN() {
            return test_CDN;
        }

        public IntValueConfig getUpdate_time() {
            return update_time;
        }

        public StringValueConfig getVersion_name() {
            return version_name;
        }

        public StringValueConfig getVersion_number() {
            return version_number;
        }

        public StringValueConfig getVersion_package_update_time() {
            return version_package_update_time;
        }

        public IntValueConfig getVideo_class() {
            return video_class;
        }

        public IntValueConfig getVideo_little_teacher_guidence() {
            return video_little_teacher_guidence;
        }

        public IntValueConfig getViewEncourse() {
            return ViewEncourse;
        }

        /**
         * Same 0 default as above: the branch exists only so the getter never returns null.
         */
        public IntValueConfig getWorkOrderScreenShots() {
            if (workOrderScreenShots == null) {
                workOrderScreenShots = new IntValueConfig();
                workOrderScreenShots.setValue(0);
            }
            return workOrderScreenShots;
        }

        public void setAdvance_goclass_time(IntValueConfig advance_goclass_time) {
            this.advance_goclass_time = advance_goclass_time;
        }

        public void setAi_turn_off_notice_interval(IntValueConfig ai_turn_off_notice_interval) {
            this.ai_turn_off_notice_interval = ai_turn_off_notice_interval;
        }

        /**
         * Passing null here makes the next getAli_arms_log_switch call rebuild the -1 default.
         */
        public void setAli_arms_log_switch(IntValueConfig ali_arms_log_switch) {
            this.ali_arms_log_switch = ali_arms_log_switch;
        }

        public void setAmusement_park(IntValueConfig amusement_park) {
            this.amusement_park = amusement_park;
        }

        public void setAndroid_downloadH5_alert(IntValueConfig android_downloadH5_alert) {
            this.android_downloadH5_alert = android_downloadH5_alert;
        }

        public void setApple_order(IntValueConfig apple_order) {
            this.apple_order = apple_order;
        }

        /**
         * Setting null causes the getter to rebuild a wrapper holding 1 on its next call.
         */
        public void setBIBuriedPoint_Switch(IntValueConfig BIBuriedPoint_Switch) {
            this.BIBuriedPoint_Switch = BIBuriedPoint_Switch;
        }

        public void setBaby_evaluation(IntValueConfig baby_evaluation) {
            this.baby_evaluation = baby_evaluation;
        }

        public void setCamp_entry(IntValueConfig camp_entry) {
            this.camp_entry = camp_entry;
        }

        public void setCdn_crm(ListValueConfig cdn_crm) {
            this.cdn_crm = cdn_crm;
        }

        public void setCdn_edu(ListValueConfig cdn_edu) {
            this.cdn_edu = cdn_edu;
        }

        public void setCdn_enable(IntValueConfig cdn_enable) {
            this.cdn_enable = cdn_enable;
        }

        public void setCdn_game(ListValueConfig cdn_game) {
            this.cdn_game = cdn_game;
        }

        public void setCdn_gameOSS_test(ListValueConfig cdn_gameOSS_test) {
            this.cdn_gameOSS_test = cdn_gameOSS_test;
        }

        public void setCdn_pbOSS(ListValueConfig cdn_pbOSS) {
            this.cdn_pbOSS = cdn_pbOSS;
        }

        public void setCdn_photo(ListValueConfig cdn_photo) {
            this.cdn_photo = cdn_photo;
        }

        public void setCdn_playbackRes(ListValueConfig cdn_playbackRes) {
            this.cdn_playbackRes = cdn_playbackRes;
        }

        public void setCheck_network(IntValueConfig check_network) {
            this.check_network = check_network;
        }

        public void setComputing_camp(IntValueConfig computing_camp) {
            this.computing_camp = computing_camp;
        }

        public void setContent(StringValueConfig content) {
            this.content = content;
        }

        public void setCreate_time(IntValueConfig create_time) {
            this.create_time = create_time;
        }

        public void setDevice_type(StringValueConfig device_type) {
            this.device_type = device_type;
        }

        public void setEvaluation_centre(IntValueConfig evaluation_centre) {
            this.evaluation_centre = evaluation_centre;
        }

        public void setEvaluation_entry(IntValueConfig evaluation_entry) {
            this.evaluation_entry = evaluation_entry;
        }

        public void setEvaluation_task_card(IntValueConfig evaluation_task_card) {
            this.evaluation_task_card = evaluation_task_card;
        }

        public void setFixLayaSize_Switch(IntValueConfig fixLayaSize_Switch) {
            this.fixLayaSize_Switch = fixLayaSize_Switch;
        }

        public void setGame_oss_probe_speed(ListValueConfig game_oss_probe_speed) {
            this.game_oss_probe_speed = game_oss_probe_speed;
        }

        public void setGlobal_class_reminder(IntValueConfig global_class_reminder) {
            this.global_class_reminder = global_class_reminder;
        }

        public void setGrade_evaluation(IntValueConfig grade_evaluation) {
            this.grade_evaluation = grade_evaluation;
        }

        public void setGraduate_evaluation_Spring(IntValueConfig graduate_evaluation_Spring) {
            this.graduate_evaluation_Spring = graduate_evaluation_Spring;
        }

        public void setHd_enable(IntValueConfig hd_enable) {
            this.hd_enable = hd_enable;
        }

        public void setHelpline(IntValueConfig helpline) {
            this.helpline = helpline;
        }

        public void setHuawei_1024_enable(IntValueConfig huawei_1024_enable) {
            this.huawei_1024_enable = huawei_1024_enable;
        }

        public void setId(IntValueConfig id) {
            this.id = id;
        }

        public void setIndex_course_task_card(IntValueConfig index_course_task_card) {
            this.index_course_task_card = index_course_task_card;
        }

        public void setInterceptor_enable(IntValueConfig interceptor_enable) {
            this.interceptor_enable = interceptor_enable;
        }

        public void setIntercycle(IntValueConfig intercycle) {
            this.intercycle = intercycle;
        }

        public void setIos_memory_limit(IntValueConfig ios_memory_limit) {
            this.ios_memory_limit = ios_memory_limit;
        }

        public void setIsOpenBgm(IntValueConfig isOpenBgm) {
            this.isOpenBgm = isOpenBgm;
        }

        public void setIs_prestrain(IntValueConfig is_prestrain) {
            this.is_prestrain = is_prestrain;
        }

        /**
         * Passing null here lets the getter rebuild its stored default of 0.
         */
        public void setLive_restart_service(IntValueConfig live_restart_service) {
            this.live_restart_service = live_restart_service;
        }

        public void setLive_upload_machine_id_delay_time(IntValueConfig live_upload_machine_id_delay_time) {
            this.live_upload_machine_id_delay_time = live_upload_machine_id_delay_time;
        }

        public void setLive_upload_machine_id_random_num(IntValueConfig live_upload_machine_id_random_num) {
            this.live_upload_machine_id_random_num = live_upload_machine_id_random_num;
        }

        /**
         * Passing null here makes the next getter call recreate a wrapper with value 0 and an
         * empty name.
         */
        public void setLogs_oss_type(IntValueConfig logs_oss_type) {
            this.logs_oss_type = logs_oss_type;
        }

        public void setLt_teachingvideo(IntValueConfig lt_teachingvideo) {
            this.lt_teachingvideo = lt_teachingvideo;
        }

        public void setMTABuriedPoint_Switch(IntValueConfig MTABuriedPoint_Switch) {
            this.MTABuriedPoint_Switch = MTABuriedPoint_Switch;
        }

        public void setMissed_lesson(IntValueConfig missed_lesson) {
            this.missed_lesson = missed_lesson;
        }

        public void setMultiple_on_stage(IntValueConfig multiple_on_stage) {
            this.multiple_on_stage = multiple_on_stage;
        }

        public void setMy_course_centre(IntValueConfig my_course_centre) {
            this.my_course_centre = my_course_centre;
        }

        public void setOnline_work(IntValueConfig online_work) {
            this.online_work = online_work;
        }

        /**
         * A wrapper passed here has its value overwritten to 1 the next time getOpen_h5 runs,
         * because the getter changes that same object.
         */
        public void setOpen_h5(IntValueConfig open_h5) {
            this.open_h5 = open_h5;
        }

        public void setOverseas_agreement(IntValueConfig overseas_agreement) {
            this.overseas_agreement = overseas_agreement;
        }

        public void setPc_memory_limit(IntValueConfig pc_memory_limit) {
            this.pc_memory_limit = pc_memory_limit;
        }

        public void setPersonality_question_config(IntValueConfig personality_question_config) {
            this.personality_question_config = personality_question_config;
        }

        public void setPhase_evaluation(IntValueConfig phase_evaluation) {
            this.phase_evaluation = phase_evaluation;
        }

        public void setPlayback(IntValueConfig playback) {
            this.playback = playback;
        }

        public void setProgress_bar(IntValueConfig progress_bar) {
            this.progress_bar = progress_bar;
        }

        public void setProject(StringValueConfig project) {
            this.project = project;
        }

        public void setRecord(IntValueConfig record) {
            this.record = record;
        }

        public void setRecord_centre(IntValueConfig record_centre) {
            this.record_centre = record_centre;
        }

        public void setReduce_resolution(IntValueConfig reduce_resolution) {
            this.reduce_resolution = reduce_resolution;
        }

        public void setReport_ai_after_class(IntValueConfig report_ai_after_class) {
            this.report_ai_after_class = report_ai_after_class;
        }

        /**
         * Assigns without this., which works because the parameter starts with a lower-case s and
         * so does not hide the field.
         */
        public void setSennors_Switch(IntValueConfig sennors_Switch) {
            Sennors_Switch = sennors_Switch;
        }

        public void setSensors_AnalyticsURL(StringValueConfig sensors_AnalyticsURL) {
            Sensors_AnalyticsURL = sensors_AnalyticsURL;
        }

        public void setShow_playback_btn(IntValueConfig show_playback_btn) {
            this.show_playback_btn = show_playback_btn;
        }

        public void setShow_spirits(IntValueConfig show_spirits) {
            this.show_spirits = show_spirits;
        }

        public void setSocket_courseware(IntValueConfig socket_courseware) {
            this.socket_courseware = socket_courseware;
        }

        public void setSpe_computing_camp(IntValueConfig spe_computing_camp) {
            this.spe_computing_camp = spe_computing_camp;
        }

        public void setSpirits_centre(IntValueConfig spirits_centre) {
            this.spirits_centre = spirits_centre;
        }

        public void setStage_evaluation(IntValueConfig stage_evaluation) {
            this.stage_evaluation = stage_evaluation;
        }

        public void setStatus(IntValueConfig status) {
            this.status = status;
        }

        public void setSubject_evaluation(IntValueConfig subject_evaluation) {
            this.subject_evaluation = subject_evaluation;
        }

        public void setTest_CDN(IntValueConfig test_CDN) {
            this.test_CDN = test_CDN;
        }

        public void setUpdate_time(IntValueConfig update_time) {
            this.update_time = update_time;
        }

        public void setVersion_name(StringValueConfig version_name) {
            this.version_name = version_name;
        }

        public void setVersion_number(StringValueConfig version_number) {
            this.version_number = version_number;
        }

        public void setVersion_package_update_time(StringValueConfig version_package_update_time) {
            this.version_package_update_time = version_package_update_time;
        }

        public void setVideo_class(IntValueConfig video_class) {
            this.video_class = video_class;
        }

        public void setVideo_little_teacher_guidence(IntValueConfig video_little_teacher_guidence) {
            this.video_little_teacher_guidence = video_little_teacher_guidence;
        }

        /**
         * Like setSennors_Switch, this relies on the parameter name differing in case from the
         * field ViewEncourse.
         */
        public void setViewEncourse(IntValueConfig viewEncourse) {
            ViewEncourse = viewEncourse;
        }
    }

    /**
     * One resource entry from the response. equals and hashCode cover all six fields. Implementing
     * Parcelable lets an entry be written to an Android Parcel and rebuilt from it.
     */
    public static class ResList implements Parcelable {

        private String name;

        private String version;
        private String res_url;
        /**
         * The md5 value is accepted under either the lower-case key md5 or the upper-case key MD5.
         */
        @SerializedName(alternate = "MD5", value = "md5")
        private String md5;
        /**
         * This is a primitive field, so a missing key leaves it at 0. getResourceConfigLists
         * treats any value other than 1 as not downloadable.
         */
        private int res_type;

        /**
         * getResourceConfigLists never reads this field. It only takes part in equals, hashCode
         * and the parcel round trip.
         */
        private String un_zip_path;

        /**
         * Public no-argument constructor for deserializers and for callers that build entries by
         * hand. The Parcel constructor below is protected.
         */
        public ResList() {

        }

        /**
         * res_type is compared by value and the five strings with Objects.equals, so two null
         * fields count as equal. Using instanceof lets a subclass instance compare equal to a
         * ResList with the same six values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ResList)) {
                return false;
            }
            ResList resList = (ResList) o;
            return getRes_type() == resList.getRes_type() &&
                    Objects.equals(getName(), resList.getName()) &&
                    Objects.equals(getVersion(), resList.getVersion()) &&
                    Objects.equals(getRes_url(), resList.getRes_url()) &&
                    Objects.equals(getMd5(), resList.getMd5()) &&
                    Objects.equals(getUn_zip_path(), resList.getUn_zip_path());
        }

        public String getMd5() {
            return md5;
        }

        public String getName() {
            return name;
        }

        public int getRes_type() {
            return res_type;
        }

        public String getRes_url() {
            return res_url;
        }

        public String getUn_zip_path() {
            return un_zip_path;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public int hashCode() {
            // Hashes the same six fields that equals compares, so equal entries always give equal
            // hash codes. res_type is boxed by Objects.hash.
            return Objects.hash(getName(), getVersion(), getRes_url(), getMd5(), getRes_type(), getUn_zip_path());
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel contains only strings and an int, with no file
            // descriptors.
            return 0;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRes_type(int res_type) {
            this.res_type = res_type;
        }

        public void setRes_url(String res_url) {
            this.res_url = res_url;
        }

        public void setUn_zip_path(String un_zip_path) {
            this.un_zip_path = un_zip_path;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is name, version, res_url, md5, res_type, un_zip_path. It must match
            // the read order in the Parcel constructor exactly. A Parcel stores no field names, so
            // any mismatch shifts every value after it.
            dest.writeString(this.name);
            dest.writeString(this.version);
            dest.writeString(this.res_url);
            dest.writeString(this.md5);
            dest.writeInt(this.res_type);
            dest.writeString(this.un_zip_path);
        }

        /**
         * Reads in the order writeToParcel wrote. A new field must be added at the same position
         * in both methods, or the rebuilt entry gets values from the wrong slots.
         */
        protected ResList(Parcel in) {
            this.name = in.readString();
            this.version = in.readString();
            this.res_url = in.readString();
            this.md5 = in.readString();
            this.res_type = in.readInt();
            this.un_zip_path = in.readString();
        }

        /**
         * Android looks up this static CREATOR by name to rebuild single entries and arrays of
         * entries from a Parcel.
         */
        public static final Parcelable.Creator<ResList> CREATOR = new Parcelable.Creator<ResList>() {
            @Override
            public ResList createFromParcel(Parcel source) {
                return new ResList(source);
            }

            @Override
            public ResList[] newArray(int size) {
                // Returns an array of the requested size filled with nulls, which the framework
                // then populates.
                return new ResList[size];
            }
        };
    }

    /**
     * Pair of domain strings with plain accessors. Both start as null.
     */
    public static class UrlData {
        private String edu_domain;
        private String game_domain;

        public String getEdu_domain() {
            return edu_domain;
        }

        public String getGame_domain() {
            return game_domain;
        }

        public void setEdu_domain(String edu_domain) {
            this.edu_domain = edu_domain;
        }

        public void setGame_domain(String game_domain) {
            this.game_domain = game_domain;
        }

        @Override
        public String toString() {
            // Each domain is wrapped in single quotes, and a null domain prints as the word null.
            // A fresh instance prints UrlData{edu_domain='null', game_domain='null'}.
            return "UrlData{" +
                    "edu_domain='" + edu_domain + '\'' +
                    ", game_domain='" + game_domain + '\'' +
                    '}';
        }
    }

    /**
     * Common read interface for the four wrapper types. Code can read any wrapper's value without
     * knowing its concrete class. Each implementation fixes T to its own value type.
     */
    public interface IValue<T> {

        public T getValue();
    }

    /**
     * Key block holding a string key and three integers. It has getters only, so its values arrive
     * through field-level deserialization. The integers default to 0 and the key to null.
     */
    public static class ObbeRen {

        private String key;
        private int start;
        private int end;
        private int strategy;

        public int getEnd() {
            return end;
        }

        public String getKey() {
            return key;
        }

        public int getStart() {
            return start;
        }

        public int getStrategy() {
            return strategy;
        }

        @Override
        public String toString() {
            // Prints the key in full next to start, end and strategy. A missing key prints as the
            // word null inside the quotes.
            return "ObbeRen{" +
                    "key='" + key + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", strategy=" + strategy +
                    '}';
        }
    }

    /**
     * Wraps a list of strings together with a name. The stored list is returned as is, with no
     * copy on set or get, and it may be null even when the wrapper exists.
     */
    public static class ListValueConfig implements IValue<List<String>> {

        private List<String> value;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

        @Override
        public List<String> getValue() {
            return value;
        }

    }

    /**
     * Wraps a single string and a name. Both start as null, so getValue can return null.
     */
    public static class StringValueConfig implements IValue<String> {

        private String value;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

    }

    /**
     * Holds a primitive int, so getValue never returns null: it returns 0 unless the constructor
     * or setValue set another number.
     */
    public static class IntValueConfig implements IValue<Integer> {

        public void setValue(int value) {
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The initializer 0 only restates the default for an int. The int constructor overwrites
         * it.
         */
        private int value = 0;
        private String name;

        public IntValueConfig() {
        }

        /**
         * The field initializers above use this constructor to pick a default, for example 60 for
         * the report interval and 10 for the check interval.
         */
        public IntValueConfig(int i) {
            value = i;
        }

        public String getName() {
            return name;
        }

        @Override
        public Integer getValue() {
            return value;
        }
    }

    /**
     * Holds a long that getValue boxes on each call. The class has only the long constructor and
     * no no-argument constructor.
     */
    public static class LongValueConfig implements IValue<Long> {

        /**
         * The setter takes an int, which widens to long on assignment. Values outside the int
         * range can therefore only arrive through the constructor or deserialization.
         */
        public void setValue(int value) {
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }

        private long value;
        private String name;

        public LongValueConfig(long i) {
            value = i;
        }

        public String getName() {
            return name;
        }

        @Override
        public Long getValue() {
            return value;
        }
    }
}
