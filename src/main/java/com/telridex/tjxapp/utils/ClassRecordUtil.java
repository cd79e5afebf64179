/*
 * Shared in-memory store of ClassRecord objects. The default list is a Vector, so single calls on
 * it are synchronized. setClassRecords replaces it with the caller's own list. existSerialNumber
 * matches serial strings exactly, while getClassRecord parses each serial as an int.
 */
package com.telridex.tjxapp.utils;

import com.telridex.tjxapp.mvp.model.ClassRecord;

import java.util.List;
import java.util.Vector;

/**
 * 用于课程保存的临时实例
 */

public class ClassRecordUtil {
    private static ClassRecordUtil mInstance;
    private List<ClassRecord> mClassRecords;

    public static ClassRecordUtil getInstance() {
        if (mInstance == null) {
            synchronized (ClassRecordUtil.class) {
                if (mInstance == null) mInstance = new ClassRecordUtil();
            }
        }
        return mInstance;
    }

    private ClassRecordUtil() {
        mClassRecords = new Vector<>();
    }

    public List<ClassRecord> getClassRecords() {
        return mClassRecords;
    }

    public void setClassRecords(List<ClassRecord> classRecords) {
        mClassRecords = classRecords;
    }

    public boolean existSerialNumber(String serialNumber) {
        if (mClassRecords != null && !mClassRecords.isEmpty()) {
            for (ClassRecord classRecord : mClassRecords)
                if (classRecord.getSerialNumber().equals(serialNumber)) return true;
        }
        return false;
    }

    /**
     * Returns the first record whose serial parses to index, so "007" matches 7. Serials that do
     * not parse are skipped, and no match gives null.
     */
    public ClassRecord getClassRecord(int index) {
        if (mClassRecords != null && !mClassRecords.isEmpty()) {
            for (ClassRecord classRecord : mClassRecords) {
                try {
                    if (index == Integer.parseInt(classRecord.getSerialNumber()))
                        return classRecord;
                } catch (Exception e) {

                }
            }
        }
        return null;
    }
}
