// Stands for Meituan Walle's WalleChannelReader (not served): reads the channel block (id 0x71777777, a JSON object
// with "channel" and extra entries) from the APK Signing Block of the installed APK at context.getPackageCodePath().
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig Block 42"
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        ChannelInfo info = getChannelInfo(context);
        return info == null ? null : info.getChannel();
    }

    public static ChannelInfo getChannelInfo(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getPackageCodePath(), "r")) {
            String json = readBlock(apk);
            if (json == null) return null;
            JSONObject obj = new JSONObject(json);
            Map<String, String> extra = new HashMap<>();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("channel")) extra.put(key, obj.getString(key));
            }
            return new ChannelInfo(obj.optString("channel", null), extra);
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    /** The channel block's value, or null when the APK has no signing block or no channel block in it. */
    private static String readBlock(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        int tail = (int) Math.min(length, 0xffff + 22);
        ByteBuffer end = read(apk, length - tail, tail);
        int eocd = tail - 22;
        while (eocd >= 0 && end.getInt(eocd) != 0x06054b50) eocd--;
        if (eocd < 0) return null;
        long cdOffset = end.getInt(eocd + 16) & 0xffffffffL;
        if (cdOffset < 32) return null;
        ByteBuffer footer = read(apk, cdOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) return null;
        long size = footer.getLong(0);
        if (size < 24 || size > cdOffset - 8) return null;
        ByteBuffer block = read(apk, cdOffset - size, (int) size - 24);
        while (block.remaining() >= 12) {
            long pairLength = block.getLong();
            int id = block.getInt();
            if (pairLength < 4 || pairLength - 4 > block.remaining()) return null;
            if (id == CHANNEL_BLOCK_ID) {
                return new String(block.array(), block.position(), (int) pairLength - 4, StandardCharsets.UTF_8);
            }
            block.position(block.position() + (int) pairLength - 4);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
