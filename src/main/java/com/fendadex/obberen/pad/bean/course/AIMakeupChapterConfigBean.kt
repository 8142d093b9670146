/*
 * Carries a chapter's resource configuration, version string, type number and course resource
 * between Android components as Parcelables. Each writeToParcel and its CREATOR.createFromParcel
 * handle the same fields in the same order, so the two must change together. Nullable nested beans
 * are written inline behind an int presence flag (0 absent, 1 present). RecordThisConfigBean
 * instead stores its nested resources through writeParcelable. Wrapper adds one more optional
 * level around the whole bean.
 */
package com.fendadex.obberen.pad.bean.course

import android.os.Parcel
import android.os.Parcelable

data class AIMakeupChapterConfigBean(
    val thisConfig: RecordThisConfigBean?,
    val version: String,
    val aiType: Int,
    val courseResData: CourseResData
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Write order must match createFromParcel exactly: the flag and optional config, then version,
     * aiType and courseResData. Reordering either side shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (thisConfig == null) {
            // A 0 flag alone marks thisConfig as null, and nothing else is written for it.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Written inline without a class name, so the reader goes straight to
            // RecordThisConfigBean.CREATOR.
            thisConfig.writeToParcel(dest, flags)
        }
        dest.writeString(version)
        dest.writeInt(aiType)
        // courseResData is non-null, so it has no flag and is always written last.
        courseResData.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<AIMakeupChapterConfigBean> {
        override fun createFromParcel(source: Parcel): AIMakeupChapterConfigBean {
            // Kotlin evaluates the arguments left to right, which keeps the reads in write order.
            // readString()!! throws if a null string comes back.
            return AIMakeupChapterConfigBean(
                if (source.readInt() != 0) RecordThisConfigBean.CREATOR.createFromParcel(source) else null,
                source.readString()!!,
                source.readInt(),
                CourseResData.CREATOR.createFromParcel(source)
            )
        }

        /**
         * Entries of the returned array start as null.
         */
        override fun newArray(size: Int): Array<AIMakeupChapterConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Optional holder for a whole chapter config. It uses the same 0/1 presence flag before the
     * inline bean.
     */
    data class Wrapper(
        val recordChapterConfig: AIMakeupChapterConfigBean?
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (recordChapterConfig == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                recordChapterConfig.writeToParcel(dest, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<Wrapper> {
            override fun createFromParcel(source: Parcel): Wrapper {
                return Wrapper(
                    if (source.readInt() != 0) {
                        // Delegates to the outer CREATOR, which consumes exactly the fields
                        // written by the outer writeToParcel.
                        AIMakeupChapterConfigBean.CREATOR.createFromParcel(source)
                    } else null
                )
            }

            override fun newArray(size: Int): Array<Wrapper?> = arrayOfNulls(size)
        }
    }


    /**
     *       thisConfig	    {}	当前节资源路径
     *       courseSdk	    {}	课件包路径
     *       courseVersion	{}	课件版本路径
     *       courseShare	{}	课程分享内容路径
     *       publicVersion	String	版本公有路径
     *       fileId	        String	资源版本号
     */
    data class RecordThisConfigBean(
        val courseSdk: BaseResourceBean?,

        val courseShare: BaseResourceBean?,

        val courseVersion: BaseResourceBean?,

        val publicVersion: String,

        val fileId: String,


        val chapterSize: String?

    ) : BaseResourceBean(), Parcelable {

        /**
         * writeParcelable accepts null and records each nested object's class name, so
         * readParcelable can rebuild it with the given class loader. The three strings follow in
         * the order createFromParcel reads them.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(courseSdk, flags)
            dest.writeParcelable(courseShare, flags)
            dest.writeParcelable(courseVersion, flags)
            dest.writeString(publicVersion)
            dest.writeString(fileId)
            dest.writeString(chapterSize)
        }

        companion object CREATOR : Parcelable.Creator<RecordThisConfigBean> {
            override fun createFromParcel(source: Parcel): RecordThisConfigBean {
                // publicVersion and fileId are asserted non-null, while chapterSize may stay null,
                // matching the constructor's types.
                return RecordThisConfigBean(
                    source.readParcelable(RecordThisConfigBean::class.java.classLoader),
                    source.readParcelable(RecordThisConfigBean::class.java.classLoader),
                    source.readParcelable(RecordThisConfigBean::class.java.classLoader),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<RecordThisConfigBean?> {
                return arrayOfNulls(size)
            }

        }

    }

    data class CourseResData(
        val url: String,
        val name: String,
        val resChecked: Boolean,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The Boolean is stored as an int, 1 for true and 0 for false.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(url)
            dest.writeString(name)
            dest.writeInt(if (resChecked) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<CourseResData> {
            override fun createFromParcel(source: Parcel): CourseResData {
                // Any nonzero int read back becomes true.
                return CourseResData(
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<CourseResData?> {
                return arrayOfNulls(size)
            }

        }

    }
}
