/*
 * Loads e-book page images and caches them, and holds viewer state in static fields that every
 * caller shares. Page loaders first look in EBookDataViewer's cache, which is keyed by the page
 * index as a string. On a miss, isStream() chooses the server or the per-book image directory, and
 * isPer1Mode() or isPlusMode() chooses a five-strip page or a single image. Landscape loaders
 * fetch a page and its facing page, then draw them side by side on a canvas twice as wide; the
 * isCurReverse flag decides which page goes on which half. On OutOfMemoryError, most loaders lower
 * the cache limit by two (never below 2), clear the cache and call processMemIssue, which posts
 * finish and save-memory-issue messages. checkDir must run before any file-based loader, and
 * initNextThumb before any beginNextThumb call, because those paths read state that starts as
 * null.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FlipBitmap;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.data.ThumbNext;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class EBookTask {

    /**
     * Log tag passed to every EBookUtil log call in this class.
     */
    final static String TAG = "EBookTask";

    public static final boolean IS_PLUS_MODE = true;

    public static final int BIT_OPT_VALUE_LAND = 2;

    /**
     * Width of the single page decoded most recently by getBitmapLand, before it is merged into a
     * spread. It stays 0 until getBitmapLand first succeeds in decoding a page.
     */
    static int mImgWidth;

    /**
     * Shared decode options; init sets their sample size to 1.
     */
    private static BitmapFactory.Options mBitmapOpt = new BitmapFactory.Options();

    /**
     * When true, loaders fetch pages over HTTP; when false, they read files from the directory set
     * by checkDir.
     */
    private static boolean mIsStream = false;

    /**
     * Raw plus-mode flag. isPlusMode ignores it while the book has one of the listed memory-issue
     * codes.
     */
    private static boolean mIsPlusMode = false;

    private static boolean mIsLand = false;

    /**
     * Viewer layout set by callers through setViewerMode; nothing in this class reads it except
     * getViewerMode().
     */
    private static VIEWER_MODE mViewerMode;

    private static boolean mIsLogIn = false;

    /**
     * Per-book directories (image, slide, mp3). checkDir fills them, and each stays null until
     * checkDir has run.
     */
    private static File mImgDir = null;

    private static File mImgSlide = null;

    private static String mImgZipUrl = null;

    private static String mAudioZipUrl = null;

    private static File mAudioDir = null;

    /**
     * Highest page index the prefetch helpers may return. getNext and getNextLand clamp their
     * results to 1..mCurMaxPage.
     */
    private static int mCurMaxPage;

    /**
     * Thread and holder for the next-page prefetch. The begin methods compare the target index
     * with mNextThumb's index to avoid fetching the same page twice.
     */
    private static Thread mNextThumbTh = null;

    private static ThumbNext mNextThumb = null;

    private static boolean mIsGettingPage = false;

    /**
     * Direction of the last page change, derived by setPreIdx from the previous index. getNext
     * reads it to step forward or backward.
     */
    private static boolean mIsForward = true;

    /**
     * Starts at -1, so the first setPreIdx call with any index of 0 or more counts as forward.
     */
    private static int mPreIdx = -1;

    /**
     * Read through isPer1Mode. When true, every loader uses the five-strip path, the same as plus
     * mode.
     */
    private static boolean mIsPlw1Mode = false;

    public enum VIEWER_MODE {
        PORT, LAND_1, LAND_2
    }

    /**
     * A sample size of 1 makes BitmapFactory decode at full resolution with no downsampling.
     */
    public static void init() {
        mBitmapOpt.inSampleSize = 1;
    }

    public static String getAudioZipUrl() {
        return mAudioZipUrl;
    }

    public static void setAudioZipUrl(String audioZipUrl) {
        mAudioZipUrl = audioZipUrl;
    }

    public static String getImgZipUrl() {
        return mImgZipUrl;
    }

    public static void setImgZipUrl(String imgZipUrl) {
        mImgZipUrl = imgZipUrl;
    }

    public static boolean isStream() {
        return mIsStream;
    }

    public static void setStream(boolean isStream) {
        mIsStream = isStream;
    }

    public static boolean isPer1Mode() {
        return mIsPlw1Mode;
    }

    public static void setIsPer1Mode(boolean isPlw1Mode) {
        mIsPlw1Mode = isPlw1Mode;
    }

    /**
     * Returns false whenever the viewer's memory-issue code is one of the five listed codes,
     * whatever setPlusMode stored. Once checkMemIssue loads such a code, every loader falls back
     * to the single-image path instead of stitching five strips.
     */
    public static boolean isPlusMode() {
        if (EBookDataViewer.getIns().getMemIssueCode() == EBookDataViewer.MEM_ISSUE_CODE_PORT_XIMG
                || EBookDataViewer.getIns().getMemIssueCode() == EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG
                || EBookDataViewer.getIns().getMemIssueCode() == EBookDataViewer.MEM_ISSUE_CODE_LAND_MIMG
                || EBookDataViewer.getIns().getMemIssueCode() == EBookDataViewer.MEM_ISSUE_CODE_XIMG_DOWNLOAD
                || EBookDataViewer.getIns().getMemIssueCode() == EBookDataViewer.MEM_ISSUE_CODE_MIMG_DOWNLOAD) {
            return false;
        }
        return mIsPlusMode;
    }

    public static void setPlusMode(boolean isPlusMode) {
        mIsPlusMode = isPlusMode;
    }

    public static VIEWER_MODE getViewerMode() {
        return mViewerMode;
    }

    public static void setViewerMode(VIEWER_MODE mode) {
        mViewerMode = mode;
    }

    public static boolean isLogin() {
        return mIsLogIn;
    }

    public static void setlogin(boolean isLogIn) {
        mIsLogIn = isLogIn;
    }

    /**
     * Builds the mp3, slide and image directories under getFilesDir()/bookCode, creates any that
     * are missing, and stores them for the getCurrent*Dir getters. File.mkdir does not create
     * parents, so these succeed only if the book directory already exists.
     */
    public static boolean checkDir(Context cont, String bookCode) {

        mAudioDir = null;
        mAudioDir = getAudioDir(cont, bookCode);
        // The results of creating the audio and slide directories are ignored; only the image
        // directory affects the return value.
        if (!mAudioDir.exists()) {
            mAudioDir.mkdir();
        }

        mImgSlide = null;
        mImgSlide = getSlideDir(cont, bookCode);
        if (!mImgSlide.exists()) {
            mImgSlide.mkdir();
        }

        mImgDir = null;
        mImgDir = getImgDir(cont, bookCode);
        // Returns true if the image directory already existed or was just created, and false only
        // when creating it failed.
        if (!mImgDir.exists()) {
            if (mImgDir.mkdir()) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the stored memory-issue code for the book into EBookDataViewer. isPlusMode reads that
     * value, so this must run before pages load for the fallback to take effect.
     */
    public static void checkMemIssue(Context core, String bookCode) {
        EBookDBManager dbman = EBookDBManager.getInstance(core);
        int dbValue = dbman.getMemIssueCode(bookCode);
        EBookDataViewer.getIns().setMemIssueCode(dbValue);
    }

    /**
     * Builds a path only; no directory is checked or created here.
     */
    public static File getBookDir(Context cont, String bookCode) {
        return new File(cont.getFilesDir().getAbsolutePath() + "/" + bookCode);
    }

    public static File getImgDir(Context cont, String bookCode) {
        return new File(cont.getFilesDir().getAbsolutePath() + "/" + bookCode + "/image");
    }

    public static File getSlideDir(Context cont, String bookCode) {
        return new File(cont.getFilesDir().getAbsolutePath() + "/" + bookCode + "/slide");
    }

    /**
     * Null until checkDir runs. getBitmapFromFile and getPlusBitmapFromFile build their paths from
     * this value.
     */
    public static File getCurrentImgDir() {
        return mImgDir;
    }

    public static File getCurrentAudioDir() {
        return mAudioDir;
    }

    public static File getCurrentSlideDir() {
        return mImgSlide;
    }

    /**
     * Path of img.zip inside the current image directory; the file may not exist yet.
     */
    public static File getCurrentImgZipFile() {
        return new File(getCurrentImgDir(), "img.zip");
    }

    public static File getCurrentAudioZipFile() {
        return new File(getCurrentAudioDir(), "audio.zip");
    }

    public static File getAudioDir(Context cont, String bookCode) {
        return new File(cont.getFilesDir().getAbsolutePath() + "/" + bookCode + "/mp3");
    }

    /**
     * Downloads one full page for a download task. The URL is the agent variant when the viewer is
     * offline and the normal one otherwise, and the request is sent as POST. Only HTTP 200 yields
     * a bitmap. Unlike getBitmapFromServer, an OutOfMemoryError is reported through
     * task.setMemIssue rather than processMemIssue, so this method sends no activity-finish
     * messages.
     */
    public static Bitmap getBitmapFromServerForDown(int num, BitmapFactory.Options option, DownloadTask task) {

        try {
            String imgUrl = null;
            if (EBookDataViewer.isOffline()) {
                imgUrl = EBookDataViewer.getIns().getCurrentAgentMImgUrl(num);
            } else {
                imgUrl = EBookDataViewer.getIns().getCurrentMImgUrl(num);
            }
            // makeConnection can return null; that case is logged and returns null before connect
            // is attempted.
            HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "POST");
            EBookUtil.LogI(TAG, "getBitmapFromServer img url : " + imgUrl);
            if (conn != null) {
                conn.connect();
            } else {
                EBookUtil.LogE(TAG, "getBitmapFromServer num " + num + " conn is null ");
                return null;
            }
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                // If decodeStream returns null, the getWidth call below throws
                // NullPointerException, which the Exception handler turns into a null result.
                Bitmap defImg = BitmapFactory.decodeStream(is, null, option);
                // Copies the decoded image onto a new ARGB_8888 bitmap and recycles the original.
                // The returned bitmap is therefore always ARGB_8888, whatever config the passed
                // options requested.
                Bitmap img = Bitmap.createBitmap(defImg.getWidth(), defImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(img);
                canvas.drawBitmap(defImg, 0, 0, null);
                defImg.recycle();
                defImg = null;
                is.close();
                conn.disconnect();
                EBookUtil.LogI(TAG, "getBitmapFromServer success " + num);
                return img;
            } else {
                EBookUtil.LogE(TAG, "getBitmapFromServer img " + num + " error : ");
                return null;
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getBitmapFromServer error : " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "getBitmapFromServer OutOfMemoryError : " + e.getMessage());
            // Lowers the cache limit by two, with a floor of 2. For example, 6 becomes 4, and 3
            // would become 1 but is raised to 2.
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            // Passes this page's key to clearCachePort before the task is told about the memory
            // problem.
            EBookDataViewer.getIns().clearCachePort(String.valueOf(num));
            task.setMemIssue();
            return null;
        }
    }

    /**
     * Same fetch, decode and ARGB_8888 copy as getBitmapFromServerForDown. On OutOfMemoryError it
     * shrinks the cache and calls processMemIssue instead of notifying a task. Portrait callers
     * pass the port options and landscape callers pass the land options.
     */
    public static Bitmap getBitmapFromServer(int num, BitmapFactory.Options option) {
        try {
            String imgUrl = null;
            if (EBookDataViewer.isOffline()) {
                imgUrl = EBookDataViewer.getIns().getCurrentAgentMImgUrl(num);
            } else {
                imgUrl = EBookDataViewer.getIns().getCurrentMImgUrl(num);
            }
            HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "POST");
            EBookUtil.LogI(TAG, "getBitmapFromServer img url : " + imgUrl);
            if (conn != null) {
                conn.connect();
            } else {
                EBookUtil.LogE(TAG, "getBitmapFromServer num " + num + " conn is null ");
                return null;
            }
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                Bitmap defImg = BitmapFactory.decodeStream(is, null, option);
                Bitmap img = Bitmap.createBitmap(defImg.getWidth(), defImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(img);
                canvas.drawBitmap(defImg, 0, 0, null);
                defImg.recycle();
                defImg = null;
                is.close();
                conn.disconnect();
                EBookUtil.LogI(TAG, "getBitmapFromServer success " + num);
                return img;
            } else {
                EBookUtil.LogE(TAG, "getBitmapFromServer img " + num + " error : ");
                return null;
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getBitmapFromServer error : " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "getBitmapFromServer OutOfMemoryError : " + e.getMessage());
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            EBookDataViewer.getIns().clearCachePort(String.valueOf(num));
            processMemIssue();
            return null;
        }

    }

    /**
     * Reads the page file that getPageFile(num) names inside the current image directory and
     * returns the decoded bitmap without the ARGB copy. Any Exception, including a missing file or
     * a null directory, yields null. An OutOfMemoryError is not caught here, so it reaches the
     * handler of the calling loader.
     */
    public static Bitmap getBitmapFromFile(int num, BitmapFactory.Options option) {

        try {
            File file = new File(getCurrentImgDir(), EBookDataViewer.getIns().getPageFile(num));
            InputStream inStream = new FileInputStream(file);
            Bitmap img = BitmapFactory.decodeStream(inStream, null, option);
            inStream.close();
            inStream = null;
            return img;

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getBitmapFile error : " + e.getMessage());
            return null;
        }

    }

    /**
     * Prefetches a portrait page into the cache without returning it. The result is true if the
     * page was already cached or was loaded and stored, and false if the index is past the last
     * page, the load returned null, or an error occurred.
     */
    public static boolean putBitmapCache(Context cont, int idx) {

        if (idx > EBookDataViewer.getIns().getPageCount() - 1) {
            return false;
        }

        Bitmap img = null;

        String key = String.valueOf(idx);
        // An existing cache entry short-circuits the load, so calling this again for the same
        // index costs only a map lookup.
        if (EBookDataViewer.getIns().getCache().containsKey(key)) {
            EBookUtil.LogI(TAG, "skip putBitmapCache " + key);
            return true;
        }
        try {
            // Four sources: server or file, each in five-strip form (per1 or plus mode) or as a
            // single image. All four use the portrait decode options.
            if (isStream()) {
                // server
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromServer(idx, EBookDataViewer.getIns().getBitmapOptPort());
                } else {
                    img = getBitmapFromServer(idx, EBookDataViewer.getIns().getBitmapOptPort());
                }

            } else {
                // file
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromFile(idx, EBookDataViewer.getIns().getBitmapOptPort());
                } else {
                    img = getBitmapFromFile(idx, EBookDataViewer.getIns().getBitmapOptPort());
                }
            }

            if (img != null) {
                EBookDataViewer.getIns().getCache().put(String.valueOf(idx), img);
                EBookUtil.LogI(TAG, "putBitmapCache put image");
                return true;
            } else {
                EBookUtil.LogE(TAG, "putBitmapCache error : ");
                return false;
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "putBitmapCache error : " + e.getMessage());
            return false;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "putBitmapCache OutOfMemoryError : " + e.getMessage());
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            EBookDataViewer.getIns().clearCachePort(String.valueOf(idx));
            processMemIssue();
            return false;
        }
    }

    // joins the page thumbnail and its facing page into one two-page spread
    public static Bitmap getThumbNailLand(int idx) {
        // Index of the last page. Any idx above it returns null before a thumbnail is fetched.
        final int MAX_PAGE = EBookDataViewer.getIns().getPageCount() - 1;
        if (idx > MAX_PAGE) {
            return null;
        }
        Bitmap mergeImg = null;
        Bitmap firstImg = null;
        Bitmap secImg = null;
        Canvas canvas = null;

        firstImg = getThumbNail(idx, EBookDataViewer.getIns().getBitmapOptLand());

        if (firstImg == null) {
            EBookUtil.LogE(TAG, "getThumbNailLand bitmap null error");
            return null;
        }

        // In normal order, an even page sits on the left and the following odd page on the right.
        // The reversed order mirrors this, so the same pair appears with its halves swapped.
        boolean isRev = EBookDataViewer.getIns().isCurReverse();

        // The spread is twice the first thumbnail's width and as tall as it. The second thumbnail
        // is drawn at an x-offset of its own width and clipped to this height.
        mergeImg = Bitmap.createBitmap(firstImg.getWidth() * 2, firstImg.getHeight(), Bitmap.Config.ARGB_8888);
        int secIdx = -1;
        if (isRev) {
            // Page 1 has no facing page. In reversed order it fills the left half, and the right
            // half of the new bitmap stays blank.
            if (idx == 1) {
                canvas = new Canvas(mergeImg);
                canvas.drawBitmap(firstImg, 0, 0, null);
                firstImg.recycle();
                firstImg = null;
                return mergeImg;
            } else if (idx == MAX_PAGE) {
                if (MAX_PAGE % 2 == 0) {
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    return mergeImg;
                } else {
                    secIdx = idx - 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    // If the facing thumbnail fails, the first one is recycled and null is
                    // returned, so a half-empty spread is never built here.
                    if (secImg == null) {

                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                        return null;
                    }
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                    secImg.recycle();
                    secImg = null;
                    canvas.drawBitmap(firstImg, 0, 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    return mergeImg;
                }

            } else {
                // Inside the book, an even idx pairs with idx + 1 and an odd idx with idx - 1.
                // Both 4 and 5 therefore produce the spread of pages 4 and 5, here with 5 on the
                // left.
                if (idx % 2 == 0) {
                    secIdx = idx + 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    if (secImg == null) {

                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand first bitmap null error");
                        return null;
                    }

                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                    // Each source thumbnail is recycled as soon as it has been drawn, so only the
                    // merged bitmap holds memory when the method returns.
                    firstImg.recycle();
                    firstImg = null;
                    canvas.drawBitmap(secImg, 0, 0, null);
                    secImg.recycle();
                    secImg = null;
                    return mergeImg;
                } else {
                    secIdx = idx - 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    if (secImg == null) {
                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                        return null;
                    }
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                    secImg.recycle();
                    secImg = null;
                    canvas.drawBitmap(firstImg, 0, 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    return mergeImg;
                }
            }
        } else {
            // In normal order, page 1 fills the right half and the left half stays blank.
            if (idx == 1) {
                canvas = new Canvas(mergeImg);
                canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                firstImg.recycle();
                firstImg = null;
                return mergeImg;
            } else if (idx == MAX_PAGE) {
                // An even last page in normal order takes the left half alone.
                if (MAX_PAGE % 2 == 0) {
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(firstImg, 0, 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    return mergeImg;
                } else {
                    secIdx = idx - 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    if (secImg == null) {
                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                        return null;
                    }
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    canvas.drawBitmap(secImg, 0, 0, null);
                    secImg.recycle();
                    secImg = null;
                    return mergeImg;
                }

            } else {
                // Normal order, interior page: an even idx is drawn on the left with idx + 1 on
                // the right. For example, idx 6 gives 6 on the left and 7 on the right.
                if (idx % 2 == 0) {
                    secIdx = idx + 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    if (secImg == null) {
                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand first bitmap null error");
                        return null;
                    }

                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(firstImg, 0, 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                    secImg.recycle();
                    secImg = null;
                    return mergeImg;
                } else {

                    // An odd idx is drawn on the right with idx - 1 on the left. For example, idx
                    // 7 gives the same 6|7 spread as idx 6.
                    secIdx = idx - 1;
                    secImg = getThumbNail(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                    if (secImg == null) {
                        firstImg.recycle();
                        firstImg = null;
                        EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                        return null;
                    }
                    canvas = new Canvas(mergeImg);
                    canvas.drawBitmap(secImg, 0, 0, null);
                    secImg.recycle();
                    secImg = null;
                    canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                    firstImg.recycle();
                    firstImg = null;
                    return mergeImg;
                }
            }

        }
    }

    /**
     * Fetches a thumbnail with a POST request and decodes it directly with the given options,
     * without the ARGB copy. The URL is the agent thumbnail URL when offline. An OutOfMemoryError
     * here only calls processMemIssue; the cache limit is left unchanged.
     */
    public static Bitmap getThumbNail(int num, BitmapFactory.Options option) {
        if (num > EBookDataViewer.getIns().getPageCount() - 1) {
            return null;
        }
        try {

            String imgUrl = null;
            if (EBookDataViewer.isOffline()) {
                imgUrl = EBookDataViewer.getIns().getCurrentAgentThumbnailUrl(num);
            } else {
                imgUrl = EBookDataViewer.getIns().getCurrentThumbnailUrl(num);
            }
            HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "POST");
            EBookUtil.LogI(TAG, "getThumbNail img url : " + imgUrl);
            if (conn != null) {
                conn.connect();
            } else {
                EBookUtil.LogE(TAG, "getThumbNail num " + num + " conn is null ");
                return null;
            }

            // Any status other than 200 returns null.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                Bitmap img = BitmapFactory.decodeStream(is, null, option);
                is.close();
                conn.disconnect();
                EBookUtil.LogI(TAG, "getThumbNail success " + num);
                return img;
            } else {
                EBookUtil.LogE(TAG, "getThumbNail img " + num + " error : ");
                return null;
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getThumbNail() error : " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "getThumbNail() OutOfMemoryError : " + e.getMessage());
            processMemIssue();
            return null;
        }

    }

    /**
     * Returns the width of one page of the last spread built by getBitmapLand, which is half the
     * spread's width. It is 0 before the first spread is built.
     */
    public static int getImgWidth() {
        return mImgWidth;
    }

    // joins the page and its facing page into one two-page spread and caches it
    public static Bitmap getBitmapLand(int idx) {

        // Returns null if the viewer singleton does not exist, before anything else is read from
        // it.
        if (EBookDataViewer.getIns() == null) {
            return null;
        }

        if (idx > EBookDataViewer.getIns().getPageCount() - 1) {
            return null;
        }

        String key = String.valueOf(idx);
        // Whatever is cached under this index is returned as it is. In landscape, the entries
        // stored by this method are whole two-page spreads.
        if (EBookDataViewer.getIns().getCache().containsKey(key)) {
            EBookUtil.LogI(TAG, "get bitmap img " + key);
            return (Bitmap) EBookDataViewer.getIns().getCache().get(key);
        }
        try {
            Bitmap img = null;
            if (isStream()) {
                // server
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromServer(idx, EBookDataViewer.getIns().getBitmapOptLand());
                } else {
                    img = getBitmapFromServer(idx, EBookDataViewer.getIns().getBitmapOptLand());
                }

            } else {
                // file
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromFile(idx, EBookDataViewer.getIns().getBitmapOptLand());
                } else {
                    img = getBitmapFromFile(idx, EBookDataViewer.getIns().getBitmapOptLand());
                }
            }

            // The first page was loaded through the same four-way source choice as the portrait
            // loaders, but with the landscape options; the facing page is loaded below in the same
            // way.
            if (img != null) {
                Bitmap mergeImg = null;
                Bitmap firstImg = null;
                Bitmap secImg = null;
                Canvas canvas = null;

                firstImg = img;
                img = null;

                // Records the single-page width before merging so that getImgWidth can report half
                // the spread's width.
                mImgWidth = firstImg.getWidth();

                boolean isRev = EBookDataViewer.getIns().isCurReverse();
                final int MAX_PAGE = EBookDataViewer.getIns().getPageCount() - 1;

                mergeImg = Bitmap.createBitmap(firstImg.getWidth() * 2, firstImg.getHeight(), Bitmap.Config.ARGB_8888);
                int secIdx = -1;
                if (isRev) {
                    // The page-1 branches neither cache nor return here. They fall through to the
                    // final return, so the page-1 spread is rebuilt on every call.
                    if (idx == 1) {
                        canvas = new Canvas(mergeImg);
                        canvas.drawBitmap(firstImg, 0, 0, null);
                        firstImg.recycle();
                        firstImg = null;
                    } else if (idx == MAX_PAGE) {
                        // A lone even last page is cached and returned without loading a second
                        // page.
                        if (MAX_PAGE % 2 == 0) {
                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        } else {
                            secIdx = idx - 1;
                            // The facing page uses the same source selection as the first page, so
                            // both halves come from the same server or file path in the same
                            // format.
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }

                            // If the facing page cannot be loaded, the first page is recycled and
                            // null is returned; nothing is cached for this index.
                            if (secImg == null) {

                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                                return null;
                            }

                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                            secImg.recycle();
                            secImg = null;
                            canvas.drawBitmap(firstImg, 0, 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            // The spread is cached under the requested index only. The facing
                            // page's index gets no entry, so opening it later builds the same
                            // spread again.
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        }

                    } else {
                        // Reversed order, interior page: an even idx goes on the right with idx +
                        // 1 on the left. For example, idx 4 gives 5|4.
                        if (idx % 2 == 0) {
                            secIdx = idx + 1;
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }
                            if (secImg == null) {
                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand first bitmap null error");
                                return null;
                            }

                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                            firstImg.recycle();
                            firstImg = null;

                            canvas.drawBitmap(secImg, 0, 0, null);
                            secImg.recycle();
                            secImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        } else {
                            // An odd idx goes on the left with idx - 1 on the right. For example,
                            // idx 5 also gives 5|4.
                            secIdx = idx - 1;
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }
                            if (secImg == null) {
                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                                return null;
                            }

                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                            secImg.recycle();
                            secImg = null;

                            canvas.drawBitmap(firstImg, 0, 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        }
                    }
                } else {
                    // Normal order: page 1 alone on the right half, not cached (see the reversed
                    // branch above).
                    if (idx == 1) {
                        canvas = new Canvas(mergeImg);
                        canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                        firstImg.recycle();
                        firstImg = null;
                    } else if (idx == MAX_PAGE) {
                        if (MAX_PAGE % 2 == 0) {
                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(firstImg, 0, 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        } else {
                            secIdx = idx - 1;
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }

                            if (secImg == null) {
                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                                return null;
                            }

                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(secImg, 0, 0, null);
                            secImg.recycle();
                            secImg = null;
                            canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        }

                    } else {
                        // Normal order, interior even idx: idx on the left, idx + 1 on the right.
                        // For example, idx 2 gives 2|3.
                        if (idx % 2 == 0) {
                            secIdx = idx + 1;
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }
                            if (secImg == null) {
                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand first bitmap null error");
                                return null;
                            }

                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(firstImg, 0, 0, null);
                            firstImg.recycle();
                            firstImg = null;

                            canvas.drawBitmap(secImg, secImg.getWidth(), 0, null);
                            secImg.recycle();
                            secImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        } else {
                            // Normal order, interior odd idx: idx - 1 on the left, idx on the
                            // right. For example, idx 3 also gives 2|3.
                            secIdx = idx - 1;
                            if (isStream()) {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromServer(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            } else {
                                if (isPer1Mode() || isPlusMode()) {
                                    secImg = getPlusBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                } else {
                                    secImg = getBitmapFromFile(secIdx, EBookDataViewer.getIns().getBitmapOptLand());
                                }
                            }
                            if (secImg == null) {
                                firstImg.recycle();
                                firstImg = null;

                                EBookUtil.LogE(TAG, "getThumbNailLand second bitmap null error");
                                return null;
                            }
                            canvas = new Canvas(mergeImg);
                            canvas.drawBitmap(secImg, 0, 0, null);
                            secImg.recycle();
                            secImg = null;

                            canvas.drawBitmap(firstImg, firstImg.getWidth(), 0, null);
                            firstImg.recycle();
                            firstImg = null;
                            EBookDataViewer.getIns().getCache().put(String.valueOf(idx), mergeImg);
                            return mergeImg;
                        }
                    }
                }
                // Reached only from the page-1 branches, which return the spread without caching
                // it.
                return mergeImg;
            } else {
                EBookUtil.LogE(TAG, "getBitmapLand bitmap null error");
                return null;
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getBitmapLand() error : " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during either load or the merge shrinks the cache, clears the
            // requested key and starts the memory-issue flow.
            EBookUtil.LogE(TAG, "getBitmapLand() OutOfMemoryError : " + e.getMessage());
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            EBookDataViewer.getIns().clearCachePort(key);
            processMemIssue();
            return null;
        }

    }

    /**
     * Returns a single portrait page, from the cache when present, or otherwise by loading it and
     * caching it under the page index. It returns null on a missing viewer, an index past the last
     * page, a failed load or an error.
     */
    public static Bitmap getBitmap(int num) {

        if (EBookDataViewer.getIns() == null) {
            return null;
        }

        if (num > EBookDataViewer.getIns().getPageCount() - 1) {
            return null;
        }

        String key = String.valueOf(num);
        if (EBookDataViewer.getIns().getCache().containsKey(key)) {
            EBookUtil.LogI(TAG, "get bitmap img " + key);
            return (Bitmap) EBookDataViewer.getIns().getCache().get(key);
        }
        try {
            Bitmap img = null;
            if (isStream()) {
                // server
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromServer(num, EBookDataViewer.getIns().getBitmapOptPort());
                } else {
                    img = getBitmapFromServer(num, EBookDataViewer.getIns().getBitmapOptPort());
                }

            } else {
                // file
                if (isPer1Mode() || isPlusMode()) {
                    img = getPlusBitmapFromFile(num, EBookDataViewer.getIns().getBitmapOptPort());
                } else {
                    img = getBitmapFromFile(num, EBookDataViewer.getIns().getBitmapOptPort());
                }
            }

            if (img != null) {
                EBookDataViewer.getIns().getCache().put(String.valueOf(num), img);
                EBookUtil.LogI(TAG, "getBitmap put image");
                return img;
            } else {
                EBookUtil.LogE(TAG, "getBitmap error : ");
                return null;
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getBitmap() error : " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "getBitmap() OutOfMemoryError : " + e.getMessage());
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            EBookDataViewer.getIns().clearCachePort(key);
            processMemIssue();
            return null;
        }

    }

    /**
     * Reports an out-of-memory condition. It first sends a finish message to the bridge handler,
     * then posts a save request whose text is the book code, a portrait or landscape marker, the
     * XIMG marker and a stream or download marker, joined by SPLIT_INFO. Screen mode 10002 selects
     * the portrait marker; any other value selects the landscape one.
     */
    public static void processMemIssue() {

        if (EBookDataViewer.getIns().getBridgeHandler() != null) {
            EBookDataViewer.getIns().getBridgeHandler().sendEmptyMessage(EBookDataViewer.MSG_ACTIVITY_FINISH);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(EBookDataViewer.getIns().getCurrentBookCode()).append(EBookDataViewer.SPLIT_INFO);
        if (EBookDataViewer.getIns().getScreenMode() == 10002) {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_PORT);
        } else {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_LAND);
        }
        sb.append(EBookDataViewer.SPLIT_INFO);
        // The image-type field is always the XIMG marker here, unlike processMemIssueForDown,
        // which chooses it from the mode flags.
        sb.append(EBookDataViewer.SHARED_VALUE_MEM_XIMG).append(EBookDataViewer.SPLIT_INFO);
        if (EBookTask.isStream()) {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_STREAM);
        } else {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_DOWN);
        }

        // Message.obtain takes a message from the shared pool; what and obj carry the request type
        // and the assembled text.
        Message msg = Message.obtain();
        msg.what = EBookDataViewer.MSG_REQUEST_SAVE_MEM_ISSUE;
        msg.obj = sb.toString();
        // When a viewer handler exists, the detail handler (if any) is told to finish and the save
        // request goes to the viewer handler one second later. Otherwise the detail handler
        // receives the delayed request, and if neither handler exists, nothing is posted.
        if (EBookDataViewer.getIns().getViewerHandler() != null) {
            if (EBookDataViewer.getIns().getDetailHandler() != null) {
                EBookDataViewer.getIns().getDetailHandler().sendEmptyMessage(EBookDataViewer.MSG_ACTIVITY_FINISH);
            }

            EBookDataViewer.getIns().getViewerHandler().sendMessageDelayed(msg, 1000);
        } else {
            if (EBookDataViewer.getIns().getDetailHandler() != null) {
                EBookDataViewer.getIns().getDetailHandler().sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * Same reporting flow as processMemIssue, but the second field is always the download marker.
     * The image-type field is MIMG when neither per1 nor plus mode is active, and XIMG otherwise.
     */
    public static void processMemIssueForDown() {

        if (EBookDataViewer.getIns().getBridgeHandler() != null) {
            EBookDataViewer.getIns().getBridgeHandler().sendEmptyMessage(EBookDataViewer.MSG_ACTIVITY_FINISH);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(EBookDataViewer.getIns().getCurrentBookCode()).append(EBookDataViewer.SPLIT_INFO);
        sb.append(EBookDataViewer.SHARED_VALUE_MEM_DOWNLOAD);
        sb.append(EBookDataViewer.SPLIT_INFO);
        if (!EBookTask.isPer1Mode() && !EBookTask.isPlusMode()) {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_MIMG);
        } else {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_XIMG);
        }
        sb.append(EBookDataViewer.SPLIT_INFO);
        if (EBookTask.isStream()) {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_STREAM);
        } else {
            sb.append(EBookDataViewer.SHARED_VALUE_MEM_DOWN);
        }

        Message msg = Message.obtain();
        msg.what = EBookDataViewer.MSG_REQUEST_SAVE_MEM_ISSUE;
        msg.obj = sb.toString();
        if (EBookDataViewer.getIns().getViewerHandler() != null) {
            if (EBookDataViewer.getIns().getDetailHandler() != null) {
                EBookDataViewer.getIns().getDetailHandler().sendEmptyMessage(EBookDataViewer.MSG_ACTIVITY_FINISH);
            }

            EBookDataViewer.getIns().getViewerHandler().sendMessageDelayed(msg, 1000);
        } else {
            if (EBookDataViewer.getIns().getDetailHandler() != null) {
                EBookDataViewer.getIns().getDetailHandler().sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * Finds the page a flip moves to and returns it wrapped in a FlipBitmap. A left flip moves to
     * showPageIdx + 1 and a right flip to showPageIdx - 1. The result carries the child id and
     * bitmap with code 0 on success. Past the last page the code is 2002, below page 1 it is 2001,
     * and a failed load or error gives 2000; each failure uses id -1 and a null bitmap.
     */
    public static FlipBitmap pageFliping(PageFlipData flipData) {

        ViewTouchImage img = flipData.getShowImg();

        int viewNum = -1;
        if (flipData.isIsLeft()) {
            viewNum = flipData.getShowPageIdx() + 1;
            if (viewNum > EBookDataViewer.getIns().getPageCount() - 1) {
                return new FlipBitmap(-1, null, 2002);
            }

        } else {
            viewNum = flipData.getShowPageIdx() - 1;
            // The lower bound is 1, so a right flip from page 1 ends here and never targets index
            // 0.
            if (viewNum < 1) {
                return new FlipBitmap(-1, null, 2001);
            }
        }
        // The target index is stored as the view's tag before loading, so the tag changes even
        // when the load then fails.
        img.setTag(viewNum);

        String key = String.valueOf(viewNum);
        // A cached page is returned at once with the child id taken from flipData; nothing is
        // loaded.
        if (EBookDataViewer.getIns().getCache().containsKey(key)) {

            EBookUtil.LogI(TAG, "pageFliping get img " + key);
            int id = flipData.getWhichChild();
            Bitmap imgB = (Bitmap) EBookDataViewer.getIns().getCache().get(key);
            return new FlipBitmap(id, imgB, 0);
        } else {
            try {
                Bitmap back = null;
                if (isStream()) {
                    // server
                    if (isPer1Mode() || isPlusMode()) {
                        back = getPlusBitmapFromServer(viewNum, EBookDataViewer.getIns().getBitmapOptPort());
                    } else {
                        back = getBitmapFromServer(viewNum, EBookDataViewer.getIns().getBitmapOptPort());
                    }
                } else {
                    // file
                    if (isPer1Mode() || isPlusMode()) {
                        back = getPlusBitmapFromFile(viewNum, EBookDataViewer.getIns().getBitmapOptPort());
                    } else {
                        back = getBitmapFromFile(viewNum, EBookDataViewer.getIns().getBitmapOptPort());
                    }
                }
                // A freshly loaded page is cached under the target index, so the next flip to it
                // takes the cache branch.
                if (back != null) {
                    EBookDataViewer.getIns().getCache().put(String.valueOf(viewNum), back);
                    EBookUtil.LogI(TAG, "pageFliping put img");
                    int id = flipData.getWhichChild();
                    return new FlipBitmap(id, back, 0);
                } else {
                    EBookUtil.LogE(TAG, "pageFliping error : img null");
                    return new FlipBitmap(-1, null, 2000);
                }
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "page flip error : " + e.getMessage());

                return new FlipBitmap(-1, null, 2000);
            } catch (OutOfMemoryError e) {
                EBookUtil.LogE(TAG, "pageFliping OutOfMemoryError : " + e.getMessage());
                int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
                if (curMax < 2) {
                    curMax = 2;
                }
                EBookDataViewer.getIns().setCacheMax(curMax);
                // On OutOfMemoryError, the key passed to clearCachePort is the page currently
                // shown, not the flip target.
                EBookDataViewer.getIns().clearCachePort(String.valueOf(flipData.getShowPageIdx()));
                processMemIssue();
                return new FlipBitmap(-1, null, 2000);
            }
        }
    }

    // a plus-mode page is stored as five horizontal strips stacked into one image
    public static Bitmap getPlusBitmapFromServer(int idx, BitmapFactory.Options option) {
        // A null URL makes the substring call below throw outside the per-strip try. The exception
        // then reaches the caller's handler rather than being turned into null here.
        String imgUrl = null;
        if (EBookDataViewer.isOffline()) {
            imgUrl = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(idx);
        } else {
            imgUrl = EBookDataViewer.getIns().getCurrentXLImgUrl(idx);
        }

        // Drops the last four characters, which for a URL ending in ".jpg" is the extension. The
        // strips are then requested as base/1.jpg through base/5.jpg using GET.
        int minus_point = imgUrl.length() - 4;
        String base = imgUrl.substring(0, minus_point);
        Bitmap img = null;
        Bitmap defImg = null;
        Canvas canvas = null;
        boolean isSafe = true;
        int height = 0;
        for (int i = 0; i < 5; i++) {
            try {
                imgUrl = base + "/" + (i + 1) + ".jpg";
                EBookUtil.LogI(TAG, "img url : " + imgUrl);
                HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "GET");
                if (conn != null) {
                    conn.connect();
                } else {
                    EBookUtil.LogE(TAG, "getPlusBitmapFromServer num " + idx + " " + i + " conn is null ");
                    isSafe = false;
                    break;
                }
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    defImg = BitmapFactory.decodeStream(is, null, option);
                    is.close();
                    is = null;
                    conn.disconnect();
                    EBookUtil.LogI(TAG, "getPlusBitmapFromServer success " + i);
                    // The first strip sets the canvas size. For example, a strip 400 pixels high
                    // gives a 2000-pixel-high bitmap, and strip i is drawn at y = i * 400, so the
                    // third strip starts at 800.
                    if (i == 0) {
                        height = defImg.getHeight();
                        img = Bitmap.createBitmap(defImg.getWidth(), height * 5, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(img);
                    }

                    canvas.drawBitmap(defImg, 0, i * height, null);

                    defImg.recycle();
                    defImg = null;
                } else {
                    EBookUtil.LogE(TAG, "getPlusBitmapFromServer img " + i + " error : ");
                    // Any failed strip stops the loop. The partly drawn bitmap is then recycled
                    // below and null is returned, so a page is never returned with strips missing.
                    isSafe = false;
                    break;
                }
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "getPlusBitmapFromServer error : " + e.getMessage());
                isSafe = false;
                break;
            } catch (OutOfMemoryError e) {
                EBookUtil.LogE(TAG, "getPlusBitmapFromServer OutOfMemoryError : " + e.getMessage());
                // Handles OutOfMemoryError itself (cache shrink, clearing this index,
                // processMemIssue) and returns null, so the caller's own OutOfMemoryError handler
                // does not run for this load.
                int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
                if (curMax < 2) {
                    curMax = 2;
                }
                EBookDataViewer.getIns().setCacheMax(curMax);
                EBookDataViewer.getIns().clearCachePort(String.valueOf(idx));
                processMemIssue();
                isSafe = false;
                break;
            }
        }

        if (!isSafe) {
            if (img != null) {
                if (!img.isRecycled()) {
                    img.recycle();
                }
            }
            return null;
        }
        return img;
    }

    /**
     * Local counterpart of getPlusBitmapFromServer. The page file name minus its last four
     * characters is used as a subdirectory of the image directory, for example "p3.jpg" becomes
     * the directory "p3", and the files 1.jpg to 5.jpg in it are stacked top to bottom.
     */
    public static Bitmap getPlusBitmapFromFile(int idx, BitmapFactory.Options option) {

        String pageFile = EBookDataViewer.getIns().getPageFile(idx);
        int minus_point = pageFile.length() - 4;
        String baseName = pageFile.substring(0, minus_point);
        File base = new File(getCurrentImgDir().getAbsolutePath() + "/"
                + baseName);
        Bitmap img = null;
        Bitmap defImg = null;
        Canvas canvas = null;
        boolean isSafe = true;
        int height = 0;
        // A single try surrounds the whole loop, so a missing strip file or a decode failure at
        // any step abandons the page and returns null.
        try {
            for (int i = 1; i < 6; i++) {
                File file = new File(base, i + ".jpg");

                InputStream inStream = new FileInputStream(file);
                defImg = BitmapFactory
                        .decodeStream(inStream, null, option);
                inStream.close();

                if (i == 1) {
                    height = defImg.getHeight();
                    img = Bitmap.createBitmap(defImg.getWidth(), height * 5, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(img);
                }
                // The loop counts from 1, so each strip is drawn at (i - 1) * height, which puts
                // 1.jpg at the top.
                canvas.drawBitmap(defImg, 0, (i - 1) * height, null);

                defImg.recycle();
                defImg = null;
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "getPlusBitmapFromFile error : " + e.getMessage());
            isSafe = false;
        } catch (OutOfMemoryError e) {
            EBookUtil.LogE(TAG, "getPlusBitmapFromFile OutOfMemoryError : " + e.getMessage());
            int curMax = EBookDataViewer.getIns().getCacheMax() - 2;
            if (curMax < 2) {
                curMax = 2;
            }
            EBookDataViewer.getIns().setCacheMax(curMax);
            EBookDataViewer.getIns().clearCachePort(String.valueOf(idx));
            processMemIssue();
            isSafe = false;
        }

        if (!isSafe) {
            if (img != null) {
                if (!img.isRecycled()) {
                    img.recycle();
                }
            }
            return null;
        }
        return img;
    }

    /**
     * Reads a whole file into an array sized to the file's length, using one read call. An empty
     * file gives a zero-length array, because reading into an empty array returns 0 rather than
     * -1, so callers get an empty string. Errors on close are ignored.
     */
    private static byte[] readFileText(File fileFrom) throws IOException {
        byte[] content = new byte[(int) fileFrom.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileFrom);
            if (fis.read(content) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
        return content;
    }

    /**
     * Reads title.txt from the book's directory under the viewer's file directory, decodes it as
     * UTF-8 and trims it. If the file is missing or unreadable, the empty string is returned.
     */
    public static String getTitle(String bookCode) {
        File bookDir = new File(EBookDataViewer.getIns().getFileDir() + "/" + bookCode);
        File fileNoDir = null;
        String title = "";

        fileNoDir = new File(bookDir, "title.txt");

        try {
            byte[] readBuf = readFileText(fileNoDir);
            title = new String(readBuf, "UTF-8").trim();
            return title;
        } catch (Exception e1) {
            EBookUtil.LogE(TAG, "getTitle error " + e1.getMessage());
        }

        return title;
    }

    /**
     * Reads the viewmode.txt text of a book in the same way as getTitle, returning "" on any
     * failure. It is a separate method from the no-argument getViewerMode, which returns the
     * stored enum.
     */
    public static String getViewerMode(String bookCode) {
        File bookDir = new File(EBookDataViewer.getIns().getFileDir() + "/" + bookCode);
        File fileNoDir = null;
        String mode = "";

        fileNoDir = new File(bookDir, "viewmode.txt");

        try {
            byte[] readBuf = readFileText(fileNoDir);
            mode = new String(readBuf, "UTF-8").trim();
            return mode;
        } catch (Exception e1) {
            EBookUtil.LogE(TAG, "getViewerMode error " + e1.getMessage());
        }

        return mode;
    }

    /**
     * Returns the page indices shown in the left and right halves of the spread containing num,
     * with -1 for a blank half. The layout matches getBitmapLand. In normal order, num 4 or 5
     * gives [4, 5] and num 1 gives [-1, 1]; in reversed order, num 4 gives [5, 4].
     */
    public static int[] getLandIdx(int num) {
        int[] idx = new int[2];
        final int MAX_PAGE = EBookDataViewer.getIns().getPageCount() - 1;

        boolean isRev = EBookDataViewer.getIns().isCurReverse();

        if (isRev) {
            if (num == 1) {
                idx[0] = 1;
                idx[1] = -1;
            } else if (num == MAX_PAGE) {
                if (MAX_PAGE % 2 == 0) {
                    idx[0] = -1;
                    idx[1] = num;
                } else {
                    idx[0] = num;
                    idx[1] = num - 1;
                }
            } else {
                if (num % 2 == 0) {
                    idx[0] = num + 1;
                    idx[1] = num;
                } else {
                    idx[0] = num;
                    idx[1] = num - 1;
                }
            }
        } else {
            if (num == 1) {
                idx[0] = -1;
                idx[1] = num;
            } else if (num == MAX_PAGE) {
                if (MAX_PAGE % 2 == 0) {
                    idx[0] = num;
                    idx[1] = -1;
                } else {
                    idx[0] = num - 1;
                    idx[1] = num;
                }
            } else {
                if (num % 2 == 0) {
                    idx[0] = num;
                    idx[1] = num + 1;
                } else {
                    idx[0] = num - 1;
                    idx[1] = num;
                }
            }
        }

        return idx;
    }

    public static boolean isForward() {
        return mIsForward;
    }

    /**
     * The parameter shadows the static field, hence the explicit class qualifier on the
     * assignment.
     */
    public static void setCurMaxPage(int mCurMaxPage) {
        EBookTask.mCurMaxPage = mCurMaxPage;
    }

    public static int getCurMaxPage() {
        return mCurMaxPage;
    }

    /**
     * Steps one page in the current direction and clamps the result to 1..max, returning -1 when
     * no page fits. With max 10: going forward from 10 gives 11, which becomes 9; going backward
     * from 1 gives 0, which becomes 2. With max 1, going forward from 1 gives 2, then 0, then -1.
     */
    public static int getNext(int num) {

        int max = getCurMaxPage();

        int next;
        if (isForward()) {
            next = num + 1;
        } else {
            next = num - 1;
        }

        // Dropping below page 1 jumps to page 2, the nearest valid page on the other side, when
        // the book has more than one page.
        if (next < 1) {
            if (max > 1) {
                next = 2;
            } else {
                next = -1;
            }
        } else if (next > max) {
            next = num - 1;
            if (next < 1) {
                next = -1;
            }
        }

        return next;

    }

    /**
     * Steps one spread (two pages) in the current direction. Going forward from max - 1 or max - 2
     * lands on max, and going backward from 2 or 3 lands on 1. With max 10: 4 gives 6, 8 gives 10,
     * and 10 gives 12, which is clamped to 8. Going backward, 1 gives -1, which becomes 3.
     */
    public static int getNextLand(int num) {
        int next = 3;
        int max = getCurMaxPage();
        if (isForward()) {
            if (num == max - 1 || num == max - 2) {
                next = max;
            } else {
                next = num + 2;
            }
        } else {
            if (num == 2 || num == 3) {
                next = 1;
            } else {
                next = num - 2;
            }
        }

        // A result past max falls back to max - 2 and one below 1 falls forward to 3. If it is
        // still out of range, -1 is returned. For example, with max 2, going backward from 1 gives
        // -1, then 3, then -1.
        if (next > max) {
            next = max - 2;
        } else if (next < 1) {
            next = 3;
        }

        if (next > max || next < 1) {
            next = -1;
        }

        return next;
    }

    public static void setNextThumbTh(Thread th) {
        mNextThumbTh = th;
    }

    public static Thread getNextThumbTh() {
        return mNextThumbTh;
    }

    /**
     * Creates the holder that the begin methods read through getNextThumb() without a null check.
     * This must run before any begin call, and again after closeNextThumb.
     */
    public static void initNextThumb() {
        mNextThumb = new ThumbNext();
    }

    public static ThumbNext getNextThumb() {
        return mNextThumb;
    }

    /**
     * Releases the held bitmap through closeBitmap and drops the holder; calling it when no holder
     * exists does nothing.
     */
    public static void closeNextThumb() {
        if (mNextThumb != null) {
            mNextThumb.closeBitmap();
            mNextThumb = null;
        }
    }

    public static boolean isGettingPage() {
        return mIsGettingPage;
    }

    public static void setIsGettingpage(boolean isGette) {
        mIsGettingPage = isGette;
    }

    /**
     * Counts as forward only when idx is strictly greater than the previous index, so passing the
     * same index twice in a row sets the direction to backward. For example, 5 then 5 gives
     * backward, and 5 then 6 gives forward.
     */
    public static void setPreIdx(int idx) {
        if (mPreIdx < idx) {
            mIsForward = true;
        } else {
            mIsForward = false;
        }
        mPreIdx = idx;
    }

    /**
     * Records the index but forces the direction to forward, whatever the previous index was.
     */
    public static void setPreIdxOnly(int idx) {
        mIsForward = true;
        mPreIdx = idx;
    }

    /**
     * Records the direction first, because getNext reads it. It then starts a portrait prefetch of
     * the next page, unless that page is already cached or the ThumbNext holder already has that
     * index.
     */
    public static void beginNextThumb(int idx) {

        setPreIdx(idx);
        int next = getNext(idx);
        if (next != -1) {
            String key = String.valueOf(next);
            if (!EBookDataViewer.getIns().getCache().containsKey(key)
                    && getNextThumb().getIdx() != next) {
                NextThumbRun nextRun = new NextThumbRun(next);
                nextRun.begin();
            }
        }
    }

    /**
     * Same as beginNextThumb but forces forward, so the prefetch target is always the following
     * page.
     */
    public static void beginNextThumbOnly(int idx) {
        setPreIdxOnly(idx);
        int next = getNext(idx);
        if (next != -1) {
            String key = String.valueOf(next);
            if (!EBookDataViewer.getIns().getCache().containsKey(key)
                    && getNextThumb().getIdx() != next) {
                NextThumbRun nextRun = new NextThumbRun(next);
                nextRun.begin();
            }
        }
    }

    /**
     * Landscape variant: the target is the next spread from getNextLand, and it is fetched by
     * NextThumbRunLand.
     */
    public static void beginNextThumbLand(int idx) {

        setPreIdx(idx);
        int next = getNextLand(idx);
        if (next != -1) {
            String key = String.valueOf(next);
            if (!EBookDataViewer.getIns().getCache().containsKey(key)
                    && getNextThumb().getIdx() != next) {
                NextThumbRunLand nextRun = new NextThumbRunLand(next);
                nextRun.begin();
            }
        }
    }

    /**
     * Landscape prefetch with the direction forced forward.
     */
    public static void beginNextThumbLandOnly(int idx) {
        setPreIdxOnly(idx);
        int next = getNextLand(idx);
        if (next != -1) {
            String key = String.valueOf(next);
            if (!EBookDataViewer.getIns().getCache().containsKey(key)
                    && getNextThumb().getIdx() != next) {
                NextThumbRunLand nextRun = new NextThumbRunLand(next);
                nextRun.begin();
            }
        }
    }

    /**
     * Calls setInterrupt on every entry in the viewer's multi list, casting each to MultiTask. The
     * list size is read once, before the loop.
     */
    public static void checkPreMulti() {
        int size = EBookDataViewer.getMultiList().size();
        for (int i = 0; i < size; i++) {
            ((MultiTask) EBookDataViewer.getMultiList().get(i)).setInterrupt();
            EBookUtil.LogE("EBookTask", "NEXTTHUMB checkPreMulti set interrupt " + i);
        }
    }

    public static File getCurSlideFile(String url) {
        // Takes the text after the last '/'. If there is no '/', lastIndexOf gives -1, so the
        // whole string is used; for example "a/b/s1.png" becomes "s1.png".
        int idx = url.lastIndexOf("/") + 1;
        String id = url.substring(idx);
        File img_idx = new File(EBookTask.getCurrentSlideDir(), id);
        return img_idx;
    }

    /**
     * Decodes the slide file named by the last segment of url from the current slide directory,
     * with default options. A missing file or any other exception returns null.
     */
    public static Bitmap getCurSlideBitmap(String url) {

        File img_idx = getCurSlideFile(url);

        Bitmap img = null;
        try {
            InputStream inStream = new FileInputStream(img_idx);
            img = BitmapFactory.decodeStream(inStream, null, null);
            inStream.close();
            return img;

        } catch (Exception e) {

        }
        return img;
    }

}
