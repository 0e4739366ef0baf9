package cn.galtadex.cupid.android.common;

import com.b.b.f;
import com.b.b.g;

public interface DateFormats {
    /**
     * A single shared formatter for "yyyy-MM-dd HH:mm:ss"; every caller uses the same instance.
     */
    public static final f dateTimeFormat = new g().a("yyyy-MM-dd HH:mm:ss").a();
}
