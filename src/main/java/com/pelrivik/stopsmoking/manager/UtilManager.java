/*
 * Static helpers cover logging gated by Definition.DEBUG_MODE, theme-aware colors, splitting and
 * wording of elapsed time, and conversion between Date and its yyyy-MM-dd HH:mm:ss text. Instance
 * methods are reached through the lazily created singleton: random keys and MD5 hex digests, the
 * app's version name and version comparison, and paths under the files folder. The elapsed-time
 * helpers take a millisecond difference, usually one from getDiffDate, and each pulls one unit out
 * of it.
 */
package com.pelrivik.stopsmoking.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, date arithmetic and formatting, session-key hashing and file locations shared by the
 * screens. The static helpers need no instance; getInstance() serves the keyed and path helpers.
 */
public class UtilManager {
    private static UtilManager m_instance = null;

    /**
     * Shared by dateToString and stringToDate, so text written by one parses back with the other.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String BG_FOLDER = "background";
    private static final String BG_FILE = "user_bg.png";

    private UtilManager() {
    }

    public static UtilManager getInstance() {
        if (m_instance == null)
            m_instance = new UtilManager();
        return m_instance;
    }

    //! 로그 (디버그 빌드에서만)
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE)
            Log.e(tag, msg);
    }

    public static void DLog(String tag, String msg) {
        if (Definition.DEBUG_MODE)
            Log.d(tag, msg);
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }

    //! 두 날짜의 차이 (ms)
    public static long getDiffDate(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    public static int getDiffDay(long diffMillis) {
        // Whole days, truncated toward zero; e.g. 90,061,000 ms gives 1 here, and 1 again from
        // getDiffHours, getDiffMin and getDiffSec, read together as 1 day 1 h 1 min 1 s.
        return (int) (diffMillis / (24L * 60 * 60 * 1000));
    }

    public static int getDiffHours(long diffMillis) {
        // The % 24 keeps only the hours left over beyond the whole days that getDiffDay reports.
        return (int) (diffMillis / (60L * 60 * 1000) % 24);
    }

    public static int getDiffMin(long diffMillis) {
        return (int) (diffMillis / (60L * 1000) % 60);
    }

    public static int getDiffSec(long diffMillis) {
        return (int) (diffMillis / 1000 % 60);
    }

    //! 두 날짜 사이의 시간 (시간 단위, 버림)
    public static int getDiffHour(Date from, Date to) {
        return (int) (getDiffDate(from, to) / (60L * 60 * 1000));
    }

    public static int getDiffTime(Date from, Date to) {
        return getDiffHour(from, to);
    }

    //! 댓글 작성 시간 표시 (방금 전, N분 전, N시간 전, N일 전)
    public static String getBeforeTime(long diffMillis) {
        // Whole minutes pick the wording: 90 minutes is under 1440, so it shows 90/60 = 1 hour;
        // 1500 minutes reaches the day branch as 1500/1440 = 1 day.
        long min = diffMillis / (60L * 1000);
        if (min < 1)
            return "방금 전";
        if (min < 60)
            return min + "분 전";
        if (min < 24 * 60)
            return (min / 60) + "시간 전";
        return (min / (24 * 60)) + "일 전";
    }

    public static String dateToString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not safe to share across threads.
        return new SimpleDateFormat(DATE_FORMAT, Locale.KOREA).format(date);
    }

    /**
     * An unparseable string gives the current time.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.KOREA).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static int getField(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    public static int getYear(Date date) { return getField(date, Calendar.YEAR); }

    //! 1 ~ 12
    public static int getMonth(Date date) { return getField(date, Calendar.MONTH) + 1; }

    public static int getDay(Date date) { return getField(date, Calendar.DAY_OF_MONTH); }

    public static int getHour(Date date) { return getField(date, Calendar.HOUR_OF_DAY); }

    public static int getMin(Date date) { return getField(date, Calendar.MINUTE); }

    //! 세션키 생성용 랜덤키 (32자리 hex)
    public String createSecretKey() {
        // The 16 bytes give 128 bits. BigInteger with signum 1 reads them as non-negative, and
        // %032x zero-pads, so leading zero bytes still give exactly 32 hex digits.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    public String makeMD5(String source) {
        try {
            // The text is encoded as UTF-8 so Korean input hashes the same on every device. The
            // 16-byte digest is printed as 32 hex digits, the same way as in createSecretKey.
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted version names part by part, a longer number being the larger, so "1.10.0"
     * is newer than "1.9.0". Negative when a is older than b.
     */
    public int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts become empty strings. So "1.2" against "1.2.0" compares "" with "0"
            // and returns -1, which makes the shorter name the older one.
            String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
            // Parts of equal length fall back to String.compareTo on characters, so only the sign
            // of the result is meaningful, not its size.
            int diff = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (diff != 0) return diff;
        }
        return 0;
    }

    //! 사용자 배경 이미지 폴더와 파일
    public String getBGFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + BG_FOLDER;
    }

    public String getBGFilePath(Context context) {
        return getBGFolderPath(context) + File.separator + BG_FILE;
    }
}
