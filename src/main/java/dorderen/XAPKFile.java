package dorderen;

public class XAPKFile
{
    public static final int MainFileVersion = 100600;
    public static final int SubFileVersion = 100600;

    /**
     * Order matters: getMainInstance reads index 0 and getSubInstance index 1, so the main entry
     * stays first. Sizes are bytes, e.g. 700000000L is 700 MB.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(true, MainFileVersion, 700000000L),
            new XAPKFile(false, SubFileVersion, 200000000L)
    };

    /**
     * Get all configured APK expansion files
     *
     * @return the main and the sub expansion file descriptions
     */
    public static XAPKFile[] getInstance()
    {
        // Returns the shared array itself, so writing into it changes what every later call sees.
        return xAPKS;
    }

    public static XAPKFile getMainInstance()
    {
        return xAPKS[0];
    }

    public static XAPKFile getSubInstance()
    {
        return xAPKS[1];
    }

    /**
     * Indicates file type is Main or Patch
     */
    public final boolean mIsMain;
    /**
     * The version of the expansion file
     */
    public final int mFileVersion;
    /**
     * The size of the expansion file
     */
    public final long mFileSize;

    /**
     * Constructor
     *
     * @param isMain      Flag indicating main or patch file type
     * @param fileVersion The version of the APK expansion file
     * @param fileSize    The size of the APK expansion file in bytes
     */
    XAPKFile(boolean isMain, int fileVersion, long fileSize)
    {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }
}
