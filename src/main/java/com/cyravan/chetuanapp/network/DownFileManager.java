/*
 * Downloads files over HTTP on background threads and streams each response body into a local
 * file, reporting progress and the outcome on the main thread. One instance is built when the
 * class loads, and it sets up a streaming Retrofit API, a main-looper Handler and a thread pool.
 * download() records the URL in a shared list and submits a task that runs the call synchronously.
 * The task passes the body to writeResponseBodyToDisk, which copies it in 4 KB chunks and posts
 * each change in percentage. The task then posts one runnable that drops the URL and calls
 * onSuccess or onFail, so isDownLoading stays true until that runnable has run.
 */
package com.cyravan.chetuanapp.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownFileManager {

    private static final String TAG = "DownFileManager";
    /**
     * Created eagerly at class load. Its constructor also assigns the static mDownloadApi and
     * sExecutorService, so both exist before any caller can reach download().
     */
    private static DownFileManager sDownFileManager = new DownFileManager();
    /**
     * URLs are added on the caller's thread and removed on the main thread, which a copy-on-write
     * list tolerates. A URL passed twice is held twice, and each finished task removes only one
     * copy, so isDownLoading stays true until both have finished.
     */
    private static volatile CopyOnWriteArrayList<String> sDownloadingList = new CopyOnWriteArrayList<>();
    private static DownloadApi mDownloadApi;
    /**
     * Bound to the main looper, so every CallBack method runs on the UI thread.
     */
    private final Handler mHandler;
    private static ExecutorService sExecutorService;

    private DownFileManager() {
        mHandler = new Handler(Looper.getMainLooper());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://github.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mDownloadApi = retrofit.create(DownloadApi.class);

        // With zero core threads and a SynchronousQueue nothing waits in a queue: each task takes
        // an idle thread or gets a new one, and idle threads exit after 60 seconds. The threads
        // are named "DownFileManager" and are not daemons.
        sExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                Util.threadFactory("DownFileManager", false));
    }

    /**
     * Matches the exact URL string given to download().
     */
    public boolean isDownLoading(String url) {
        return sDownloadingList.contains(url);
    }

    interface DownloadApi {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }

    public static DownFileManager getInstance() {
        return sDownFileManager;
    }

    /**
     * url is the download URL and filePath is the destination. The URL is recorded for
     * isDownLoading before the task starts, and dropped when its result is posted. Each download
     * reports to its own callBack.
     */
    public void download(String url, String filePath, CallBack callBack) {
        sDownloadingList.add(url);
        sExecutorService.submit(new Runnable() {

            // Starts false, so an exception thrown before the write finishes leads to onFail.
            boolean isSuccess;

            @Override
            public void run() {
                final Call<ResponseBody> responseBodyCall = mDownloadApi.downloadFile(url);
                try {
                    // Runs synchronously on the pool thread rather than enqueuing a second
                    // asynchronous call.
                    Response<ResponseBody> response = responseBodyCall.execute();
                    ResponseBody body = response.body();
                    isSuccess = writeResponseBodyToDisk(filePath, body, callBack);

                } catch (Exception e) {
                    // Exceptions are only printed here; the result then falls through to the post
                    // below as a failure.
                    e.printStackTrace();
                }

                // Posted after the try block whether or not an exception was caught, so each
                // download ends with one onSuccess or onFail.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is removed before the callback runs, so the callback already
                        // sees isDownLoading return false.
                        sDownloadingList.remove(url);
                        if (isSuccess) {
                            callBack.onSuccess(filePath);
                        } else {
                            callBack.onFail();
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns true only if the whole stream was copied and flushed. An IOException while copying
     * gives false, and so does an IOException from closing in the finally block, which the outer
     * catch takes.
     */
    private boolean writeResponseBodyToDisk(String path, ResponseBody body, final CallBack callBack) {
        try {
            File file = new File(path);
            InputStream is = null;
            OutputStream os = null;
            try {
                byte[] buf = new byte[4096];
                int len;
                long fileSizeDownloaded = 0;
                // This is -1 when the server gives no length.
                long fileSize = body.contentLength();
                is = body.byteStream();
                os = new FileOutputStream(file);
                int oldProgress = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    fileSizeDownloaded += len;
                    // Truncated percentage, e.g. 1,536 of 4,096 bytes gives 37. An unknown length
                    // (-1) gives 0, so no progress is reported.
                    final int progress = fileSize > 0 ? (int) (fileSizeDownloaded * 1.0 / fileSize * 100) : 0;
                    // 进度改变时执行回调
                    if (oldProgress != progress) {
                        // Progress only ever rises, and only changes are posted, so there are at
                        // most 100 posts, carrying the values 1 to 100.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.inProgress(progress);
                            }
                        });
                    }
                    oldProgress = progress;
                }
                os.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Closes the input even when opening the output file failed and os is still null.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * All three methods are called on the main thread. inProgress receives a whole percentage from
     * 1 to 100.
     */
    public interface CallBack {
        void onSuccess(String path);
        void inProgress(int progress);
        void onFail();
    }
}
