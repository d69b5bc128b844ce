package com.pridelin.recommand;

/**
 * One recommended app as the app-list server describes it, with its download state.
 */
public final class AppInfo {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_INSTALLABLE = 2;
    public static final int STATE_CANCELLED = 3;

    public String iconUrl;
    public String name;
    public String fileName;
    public String sizeText;
    public String url;
    public String editionCode;
    public String editionName;

    /**
     * Volatile, so a state written on one thread is seen by readers on another without a lock.
     */
    public volatile int state;
    public long totalBytes;
    public long downloadedBytes;
    public long startTime;
}
