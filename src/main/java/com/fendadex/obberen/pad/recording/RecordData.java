/*
 * Describes one recorded file with its uid and room id, read from the grandparent and parent
 * folder names of the recording dir / uid / roomId / file layout.
 */
package com.fendadex.obberen.pad.recording;

import java.io.File;
import java.util.Objects;

class RecordData {
    String uid;
    String roomId;
    String fileName;
    File file;

    /**
     * The file needs a parent and a grandparent folder; getParentFile returns null otherwise and
     * the constructor throws.
     */
    public RecordData(File file) {
        File parent = file.getParentFile();
        uid = parent.getParentFile().getName();
        roomId = parent.getName();
        fileName = file.getName();
        this.file = file;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || RecordData.class != obj.getClass()) return false;
        RecordData that = (RecordData) obj;
        return uid.equals(that.uid) && roomId.equals(that.roomId) && fileName.equals(that.fileName) && file.equals(that.file);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent in sets and
        // maps.
        return Objects.hash(uid, roomId, fileName, file);
    }

    @Override
    public String toString() {
        return "RecordData{" +
                "uid='" + uid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", file=" + file +
                '}';
    }
}
