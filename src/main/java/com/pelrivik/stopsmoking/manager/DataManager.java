package com.pelrivik.stopsmoking.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivik.stopsmoking.R;

/**
 * Lazy, unsynchronized singleton over one private SharedPreferences file named by the app_label
 * string resource.
 */
public class DataManager {
    private Context m_context;
    private static DataManager m_instance = null;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (m_instance == null)
            m_instance = new DataManager();
        return m_instance;
    }

    /**
     * Must be set before any get or set call. Otherwise getContext() returns null and every
     * preference access throws.
     */
    public void setContext(Context context) { m_context = context;	}

    public Context getContext() { return m_context; }

    //! 값을 Bool 형태로 Preference 에 저장
    /**
     * \param KEY 		: 키값
     * \param val 		: Bool형 값
     * */
    public void setPrefBoolean(String KEY, boolean val) {
        // The file name comes from a resource string, so changing or translating app_label
        // switches to a different, empty preference file.
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY, val);
        // apply() writes asynchronously. A read in the same process sees the new value at once,
        // but the disk write may not have finished.
        editor.apply();
    }

    //! 값을 Int 형태로 Preference 에 저장
    /**
     * \param KEY 		: 키값
     * \param val 		: Int형 값
     * */
    public void setPrefInteger(String KEY, int val) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY, val);
        editor.apply();
    }

    //! 값을 Long 형태로 Preference 에 저장
    /**
     * \param KEY 		: 키값
     * \param val 		: Long형 값
     * */
    public void setPrefLong(String KEY, long val) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY, val);
        editor.apply();
    }

    //! 값을 문자열 형태로 Preference 에 저장
    /**
     * \param KEY 		: 키값
     * \param val 		: 문자형 값
     * */
    public void setPrefString(String KEY, String val) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY, val);
        editor.apply();
    }

    // 값을 Bool 형태로 Preference 에서 가져옴
    /**
     * \param KEY 		: 키값
     * \param defval 	: 디폴트 값
     * \return bool형 값
     * */
    public boolean getPrefBoolean(String KEY, boolean defval) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        // Returns defval when the key is missing. A key stored under a different type throws
        // ClassCastException.
        boolean val = pref.getBoolean(KEY, defval);
        return val;
    }

    // 값을 Int 형태로 Preference 에서 가져옴
    /**
     * \param KEY 		: 키값
     * \param defval 	: 디폴트 값
     * \return INT형 값
     * */
    public int getPrefInteger(String KEY, int defval) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        int val = pref.getInt(KEY, defval);
        return val;
    }

    // 값을 Long 형태로 Preference 에서 가져옴
    /**
     * \param KEY 		: 키값
     * \param defval 	: 디폴트 값
     * \return LONG형 값
     * */
    public long getPrefLong(String KEY, long defval) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        long val = pref.getLong(KEY, defval);
        return val;
    }

    // 값을 문자열 형태로 Preference 에서 가져옴
    /**
     * \param KEY 		: 키값
     * \param defval 	: 디폴트 값
     * \return 문자형 값
     * */
    public String getPrefString(String KEY, String defval) {
        SharedPreferences pref = this.getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        String val = pref.getString(KEY, defval);
        return val;
    }
}
