/*
 * Keeps a record count followed by length-prefixed byte records in the data that FileUtils
 * addresses by dir + fileName, and appends, searches, deletes and lists records by walking that
 * layout. Every reader starts at offset 0, reads the count, then steps through each record as a
 * 4-byte length plus payload. The count at offset 0 must therefore match the records present for a
 * walk to stay aligned. Strings become records through FileUtils.toBytes and are compared after
 * FileUtils.toText. clear() nulls both parts of the location.
 */
package com.jalbevex.texttospeecheng;

/**
 * 长度前缀二进制缓冲
 *
 * 数据结构约定：
 * 1) 数据开头前 4 字节：int，表示当前有效记录数量（count）
 * 2) 从第 4 字节开始按顺序存储多条记录
 * 3) 每条记录格式：[int 长度][byte[] 数据]
 *
 * 说明：
 * - dir 与 fileName 拼接后作为数据位置传给 FileUtils 的读写方法；
 * - 所有读写与更新都通过 FileUtils 完成。
 */
public class LengthPrefixedBuffer {

    /**
     * dir and fileName are always joined as dir + fileName to form the data location that every
     * FileUtils call receives.
     */
    private String dir;
    private String fileName;

    public LengthPrefixedBuffer(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public void clear() {
        this.fileName = null;
        this.dir = null;
    }

    /**
     * append uses the same FileUtils.isValid check on the joined location to choose between
     * writing a first record and appending to existing data.
     */
    public boolean isValid() {
        return FileUtils.isValid(dir + fileName);
    }

    /**
     * append 默认策略：不检查是否已包含，等同于 append(str, false)。
     */
    public String append(String str) {
        return append(str, false);
    }

    /**
     * append 增加 needContains 开关：
     * - 输入为空时返回 "fail: empty input"；
     * - 若数据已存在且开启 needContains：
     *     先调用 containsValue(str)，若返回 true 直接结束（返回 null）；
     * - 否则转为字节后执行 append(byte[]) 追加记录。
     */
    public String append(String str, boolean needContains) {
        if(FileUtils.isEmpty(str)){
            return "fail: empty input";
        }

        // The duplicate check runs only on valid existing data. A null return means the value was
        // found and nothing was written.
        if (FileUtils.isValid(dir + fileName) && needContains && containsValue(str)) {
            return null;
        }

        byte[] bytes = FileUtils.toBytes(str);
        return append(bytes);
    }

    /**
     * 追加一条记录；数据无效时按首条记录写入（长度在第 4 字节、内容在第 8 字节，记录数为 1），
     * 否则在 fileSize 给出的位置写入，记录数+1。
     */
    public String append(byte[] bytes) {
        if(bytes == null){
            return "fail: empty input";
        }
        
        try {

            // Each step below returns at once if isFailure finds an error in its result, so later steps,
            // including the count update, are then skipped.
            if (FileUtils.isValid(dir + fileName)) {

                // A negative stored count is treated as 0, so the appended record becomes the only
                // counted one.
                int count = FileUtils.readInt(dir + fileName, 0);
                if (count < 0) count = 0;

                int lengthPrefixSize = 4;
                // The new record goes at the end of the existing data: its length at writeSize and
                // its bytes 4 further on. After one 3-byte record the data holds 4 + 4 + 3 = 11
                // bytes, so if fileSize reports 11, the next length goes at 11, its bytes at 15,
                // and the count becomes 2.
                int writeSize = (int) FileUtils.fileSize(dir + fileName);
                if (writeSize < 0) {
                    writeSize = 1;
                }

                String result = FileUtils.writeInt(bytes.length, dir, fileName, writeSize);
                if (FileUtils.isFailure(result)) {
                    return result;
                }

                result = FileUtils.writeBytes(false, bytes, dir, fileName, lengthPrefixSize + writeSize);
                if (FileUtils.isFailure(result)) {
                    return result;
                }

                // The count is written last, so if either earlier write fails the old count stays
                // and readers stop before the partial record.
                return FileUtils.writeInt(count + 1, dir, fileName, 0);
            } else {

                // For a first record the length goes at offset 4 and the bytes at 8, and the count
                // 1 is written to offset 0 last, as in the branch above.
                String result = FileUtils.writeInt(bytes.length, dir, fileName, 4);
                if (FileUtils.isFailure(result)) {
                    return result;
                }

                result = FileUtils.writeBytes(false, bytes, dir, fileName, 2 * 4);
                if (FileUtils.isFailure(result)) {
                    return result;
                }

                return FileUtils.writeInt(1, dir, fileName, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return FileUtils.getExceptionTraceString(e);
        }
    }

    public boolean containsValue(String value) {
        try {
            if (FileUtils.isEmpty(value)) {
                return false;
            }

            // Empty data or a count below 1 leaves nothing to search.
            if (FileUtils.isEmptyData(dir + fileName)) {
                return false;
            }

            long pos = 0;
            int count = FileUtils.readInt(dir + fileName, pos);
            if (count < 1) {
                return false;
            }
            pos += 4;

            for (int i = 0; i < count; i++) {
                int dataLen = FileUtils.readInt(dir + fileName, pos);
                pos += 4;

                // A record whose bytes come back null is skipped, but pos still moves past dataLen
                // so later records stay aligned.
                byte[] bytes = FileUtils.readBytes(dir + fileName, (int) pos, dataLen);
                if (null != bytes) {
                    String text = FileUtils.toText(bytes);
                    if (FileUtils.isSame(text, value)) {
                        return true;
                    }
                }
                pos += dataLen;
            }
        } catch (Exception e) {
            // Any exception is logged and reported as not found.
            e.printStackTrace();
        }

        return false;
    }

    public boolean removeAt(int index) {
        if (index < 0) return false;

        try {
            if (FileUtils.isEmptyData(dir + fileName)) {
                return false;
            }

            long pos = 0;
            int count = FileUtils.readInt(dir + fileName, pos);
            if (count < 1) {
                return false;
            }
            pos += 4;

            for (int i = 0; i < count; i++) {
                // dataLen is read before pos moves, so at the matching index pos is the start of
                // the length prefix, and dataLen + 4 bytes take out prefix and payload together.
                // With records of 3 and 5 bytes, index 1 starts at 4 + 4 + 3 = 11, and 9 bytes are
                // removed from there.
                int dataLen = FileUtils.readInt(dir + fileName, pos);
                if (i == index) {
                    if (FileUtils.isSuccess(FileUtils.removeRange(dir + fileName, (int) pos, dataLen + 4))) {
                        count--;
                        // The count is rewritten only after the range is gone, and true needs both
                        // steps to succeed. An index at or beyond count falls out of the loop to
                        // false.
                        String countRet = FileUtils.writeInt(count < 0 ? 0 : count, dir, fileName, 0);
                        return FileUtils.isSuccess(countRet);
                    }
                    return false;
                }
                pos += 4;
                pos += dataLen;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean removeByValue(String originalText) {
        try {
            if (FileUtils.isEmpty(originalText)) {
                return false;
            }

            if (FileUtils.isEmptyData(dir + fileName)) {
                return false;
            }

            long pos = 0;
            int count = FileUtils.readInt(dir + fileName, pos);
            if (count < 1) {
                return false;
            }
            pos += 4;

            int removed = 0;

            // The loop runs the original count times, so each stored record is visited once even
            // though matches are removed during the walk.
            for (int i = 0; i < count; i++) {
                int dataLen = FileUtils.readInt(dir + fileName, pos);
                pos += 4;

                byte[] bytes = FileUtils.readBytes(dir + fileName, (int) pos, dataLen);
                if (null != bytes) {
                    String text = FileUtils.toText(bytes);
                    if (FileUtils.isSame(text, originalText)) {
                        long recordStart = pos - 4;
                        if (FileUtils.isSuccess(FileUtils.removeRange(dir + fileName, (int) recordStart, dataLen + 4))) {
                            // 记录已删除，后续数据前移，下一条从被删记录的起始位置读取
                            pos -= 4;
                            removed++;
                            continue;
                        }
                    }
                }

                pos += dataLen;
            }

            if (removed > 0) {
                // Every equal record is removed, not just the first, and the count drops by the
                // number removed. When nothing matched, nothing is written and the method returns
                // false.
                String countRet = FileUtils.writeInt(count - removed < 0 ? 0 : count - removed, dir, fileName, 0);
                if (FileUtils.isSuccess(countRet)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public FileUtils.ArgList<byte[]> getAllBlobs() {
        try {
            if (FileUtils.isEmptyData(dir + fileName)) {
                return null;
            }

            long pos = 0;
            int count = FileUtils.readInt(dir + fileName, pos);
            if (count < 1) {
                return null;
            }
            pos += 4;

            FileUtils.ArgList<byte[]> list = new FileUtils.ArgList<byte[]>();

            for (int i = 0; i < count; i++) {
                int dataLen = FileUtils.readInt(dir + fileName, pos);
                pos += 4;

                // Payloads are kept raw in stored order, and records whose bytes come back null
                // are left out, so the list can be shorter than count.
                byte[] bytes = FileUtils.readBytes(dir + fileName, (int) pos, dataLen);
                if (null != bytes) {
                    list.add(bytes);
                }
                pos += dataLen;
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null covers empty data, a count below 1 and any exception during the walk.
        return null;
    }

    public FileUtils.StringList getAllStrings() {
        FileUtils.StringList list = null;
        try {
            if (FileUtils.isEmptyData(dir + fileName)) {
                return null;
            }

            long pos = 0;
            int count = FileUtils.readInt(dir + fileName, pos);
            if (count < 1) {
                return null;
            }
            pos += 4;

            list = new FileUtils.StringList();

            for (int i = 0; i < count; i++) {
                int dataLen = FileUtils.readInt(dir + fileName, pos);
                pos += 4;

                byte[] bytes = FileUtils.readBytes(dir + fileName, (int) pos, dataLen);
                if (null != bytes) {
                    String text = FileUtils.toText(bytes);
                    // Blank strings are left out, so the list can be shorter than count.
                    if (FileUtils.isNotBlank(text)) {
                        list.add(text);
                    }
                }
                pos += dataLen;
            }
        } catch (Exception e) {
            // Unlike getAllBlobs, an exception here returns the strings gathered so far, because
            // the list was created before the walk.
            e.printStackTrace();
        }

        return list;
    }
}
