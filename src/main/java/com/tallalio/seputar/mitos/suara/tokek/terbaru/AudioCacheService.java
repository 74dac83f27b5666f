/*
 * Keeps per-URL audio cache state in a delegated cache object and drives background work through
 * three other services: a file downloader, a cache saver and a cache loader. Each is started by an
 * intent and answers with broadcasts, which the three inner receivers registered in onCreate turn
 * into cache updates and into this service's own AudioCache broadcasts. Commands arrive either as
 * onStartCommand actions or as direct calls on a bound instance. The saving and loading flags and
 * filenames guard against starting the same file twice. A load of the file currently being saved
 * waits in pendingLoadFilename until the saver replies, and onDestroy saves the last loaded cache
 * back under its name.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.tallalio.seputar.mitos.suara.tokek.terbaru.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that keeps a cache of downloaded audio files, starts downloads,
 * saves and loads the cache and broadcasts status changes.
 */
public class AudioCacheService extends Service implements CacheServiceSession {
  /**
   * If not null, this will be notified when status has changed.
   */
  private StatusListener listener;
  final private Handler handler = new Handler();
  /**
   * Cache of the audio items and their status.
   */
  CacheServiceSession cache = new AudioCacheMap();
  /**
   * Receiver for broadcasts of the FileDownloader.
   */
  private FileDownloaderReceiver downloaderReceiver;
  /**
   * Receiver for broadcasts of the AudioCacheSaver.
   */
  private AudioCacheSaverReceiver saverReceiver;
  /**
   * Receiver for broadcasts of the AudioCacheLoader.
   */
  private AudioCacheLoaderReceiver loaderReceiver;
  /**
   * Name of the last loaded cache. The cache is saved to it on destroy.
   */
  String loadedFilename = "";
  /**
   * If not empty, this cache is loaded once the running save has finished.
   */
  String pendingLoadFilename = "";
  /**
   * True while saving.
   */
  private boolean saving;
  /**
   * Name of the current saving cache name.
   */
  private String savingFilename;
  /**
   * True while loading.
   */
  private boolean loading;
  /**
   * Name of the current loading cache name.
   */
  private String loadingFilename;

  /**
   * Like the other delegating accessors below, this falls back to a neutral value (an empty item,
   * an empty string, false or NONE) when cache is null, which is its state after onDestroy.
   */
  @Override
  public final CacheItem getItem(final String fromUrl) {
    if (null != cache) {
      return cache.getItem(fromUrl);
    }

    return CacheItem.empty();
  }

  @Override
  public final String getCacheDirectory() {
    if (null != cache) {
      return cache.getCacheDirectory();
    }

    return "";
  }

  @Override
  public final void setListener(final StatusListener listener) {
    this.listener = listener;
  }

  @Override
  public final void setProgress(final String fromUrl, final int percentage) {
    if (null != cache) {
      cache.setProgress(fromUrl, percentage);
    }
  }

  @Override
  public final void setProgressAndStatus(final String fromUrl, final int percentage, final CacheStatus status) {
    if (null != cache) {
      cache.setProgressAndStatus(fromUrl, percentage, status);
    }
  }

  @Override
  public final void setStatus(final String fromUrl, final CacheStatus status) {
    if (null != cache) {
      cache.setStatus(fromUrl, status);
    }
  }

  @Override
  public final void setFilePath(final String fromUrl, final String filePath) {
    if (null != cache) {
      cache.setFilePath(fromUrl, filePath);
    }
  }

  @Override
  public final void setCached(final String fromUrl, final boolean cached) {
    if (null != cache) {
      cache.setCached(fromUrl, cached);
    }
  }

  /**
   * Returns true when the request was answered from the cache or handed to FileDownloader. Returns
   * false for a null or empty URL, a nulled cache, or no network. A cached entry whose file no
   * longer exists on disk falls through to a fresh download, and so does any call with overwrite
   * set.
   */
  public final boolean download(final String fromUrl, final boolean overwrite, final boolean autoplay) {
    if (null == cache || null == fromUrl || 0 >= fromUrl.length()) {
      return false;
    }

    if (!overwrite && cache.isCached(fromUrl)) {
      final String filePath = cache.getFilePath(fromUrl);

      // The cached flag alone is not trusted; the stored path must exist on disk before the entry
      // is reported READY and ALREADY_IN_CACHE is sent with the echoed autoplay value.
      if (new File(filePath).exists()) {
        cache.setStatus(fromUrl, CacheStatus.READY);
        broadcastAlreadyInCache(fromUrl, filePath, autoplay);

        return true;
      }
    }

    if (NetworkChecker.isAvailable()) {
      // QUEUED marks the entry until the downloader's DOWNLOADING reply moves it on in
      // FileDownloaderReceiver.
      cache.setStatus(fromUrl, CacheStatus.QUEUED);
      // Creates the cache directory before the downloader writes into it. The boolean result is
      // ignored because mkdirs also returns false when the directory already exists.
      new File(cache.getCacheDirectory()).mkdirs();
      
      // The path is built and stored before the intent is filled, so TO_PATH, which is read back
      // from the cache, matches the path that later lookups and deleteCachedFile use.
      final String filePath = cache.buildFilePath(fromUrl);
      cache.setFilePath(fromUrl, filePath);

      final Intent downloader = new Intent(this, FileDownloader.class);
      downloader.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", fromUrl);
      downloader.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH", cache.getFilePath(fromUrl));
      downloader.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.ACCEPT_HEADER", "audio/*");
      downloader.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY", autoplay);
      downloader.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.OVERWRITE", overwrite);

      final ArrayList<String> mimeTypes = new ArrayList<String>();
      mimeTypes.add("text/html");
      downloader.putStringArrayListExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.UNACCEPTABLE_MIME_TYPES",
          mimeTypes);
      // startService returns at once, so true here means the download was queued, not finished.
      // The outcome comes back through FileDownloaderReceiver.
      startService(downloader);

      return true;
    }

    return false;
  }

  /**
   * Broadcast an error without a file.
   */
  final void broadcastError() {
    // Used by the saver and loader receivers, whose failures concern a cache file rather than a
    // URL. Unlike the two-argument form, it carries no ERROR_MESSAGE extra.
    final Intent error = new Intent();
    error.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.ERROR");
    error.addCategory(Intent.CATEGORY_DEFAULT);
    error.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILE", "");
    sendBroadcast(error);
  }

  /**
   * Broadcast the change.
   *
   * @param url Our handle to reference the file from.
   * @param status Status e.g. queued, downloading, etc.
   */
  final void broadcastStatusChange(final String url, final CacheStatus status) {
    final Intent statusChange = new Intent();
    statusChange.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.STATUS_CHANGE");
    statusChange.addCategory(Intent.CATEGORY_DEFAULT);
    // The status travels as the enum's name string, so a receiver must map it back with
    // CacheStatus.valueOf.
    statusChange.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.STATUS", status.name());
    statusChange.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILE", url);
    sendBroadcast(statusChange);
  }

  /**
   * Broadcast the file is already in the cache. So there is no download necessary.
   *
   * @param url Url from where the file comes.
   * @param path Path to the cached file.
   * @param autoplay Just echo to recipient.
   */
  final void broadcastAlreadyInCache(final String url, final String path, final boolean autoplay) {
    final Intent alreadyInCache = new Intent();
    alreadyInCache.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
    alreadyInCache.addCategory(Intent.CATEGORY_DEFAULT);
    alreadyInCache.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", url);
    alreadyInCache.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH", path);
    alreadyInCache.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY", autoplay);
    sendBroadcast(alreadyInCache);
  }

  @Override
  public final boolean contains(final String fromUrl) {
    return (null != cache ? cache.contains(fromUrl) : false);
  }

  @Override
  public final boolean isCached(final String fromUrl) {
    return (null != cache ? cache.isCached(fromUrl) : false);
  }

  @Override
  public final CacheStatus getStatus(final String fromUrl) {
    return (null != cache ? cache.getStatus(fromUrl) : CacheStatus.NONE);
  }

  @Override
  public final String getFilePath(final String fromUrl) {
    return (null != cache ? cache.getFilePath(fromUrl) : "");
  }

  @Override
  public final String getFileName(final String fromUrl) {
    return (null != cache ? cache.getFileName(fromUrl) : "");
  }

  @Override
  public final String buildFilePath(final String fromUrl) {
    return (null != cache ? cache.buildFilePath(fromUrl) : "");
  }

  /**
   * Activates the AudioCacheSaver service without binding.
   *
   * @param theFilename Name where the cache is saved as.
   */
  final void saveCache(final String theFilename) {
    // Only a repeat of the save already running is skipped; a save under another name still starts
    // and overwrites savingFilename. Example: a save of "a" is running and a save of "b" is
    // requested, so savingFilename becomes "b". The saver receiver then ignores the SAVED reply
    // for "a", and saving stays true until "b" answers.
    if (null == theFilename || 0 >= theFilename.length() || null == cache || theFilename.equals(savingFilename)) {
      return;
    }

    final Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
    // The cast requires cache to be an AudioCacheMap, which holds for the instance made in
    // onCreate and the one taken from the loader's reply.
    serviceIntent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUDIO_CACHE", ((AudioCacheMap) cache));
    serviceIntent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME", theFilename);
    // These stay set until AudioCacheSaverReceiver sees SAVED, CANCELLED or ERROR for this same
    // name, or until onDestroy clears them.
    saving = true;
    savingFilename = theFilename;
    startService(serviceIntent);
  }

  /**
   * Activates the AudioCacheLoader service without binding.
   *
   * @param theFilename Use this file to fetch the cache.
   */
  final void loadCache(final String theFilename) {
    // A repeat of the load already running is skipped. As with saves, an overlapping load of
    // another file replaces loadingFilename, so the loader receiver then accepts only the newer
    // file's reply.
    if (null == theFilename || 0 >= theFilename.length() || null == cache || theFilename.equals(loadingFilename)) {
      return;
    }

    // A load of the file being saved waits in the pending slot until that save has ended.
    if (saving && theFilename.equals(savingFilename)) {
      pendingLoadFilename = theFilename;
      return;
    }

    final Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
    serviceIntent.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME", theFilename);
    loading = true;
    loadingFilename = theFilename;
    startService(serviceIntent);

    // Clears the slot when this call drains it, or when a direct load of the parked file arrives
    // after the save has ended, so the file is not loaded again. Example: while "c.dat" is saving,
    // loadCache("c.dat") parks it; the SAVED reply for "c.dat" calls loadCache("c.dat"), which
    // starts the loader and empties the slot.
    if (theFilename.equals(pendingLoadFilename)) {
      pendingLoadFilename = "";
    }
  }

  /**
   * Returns false unless the cache exists, the URL is non-empty, the network is available and the
   * entry is flagged cached. True means the request was accepted; when the file exists, the actual
   * deletion finishes later on FileDeleteTask. An empty stored path returns true without touching
   * the entry's flags.
   */
  public final boolean deleteCachedFile(final String fromUrl) {
    if (null == cache || null == fromUrl || 0 >= fromUrl.length() || !NetworkChecker.isAvailable()
        || !cache.isCached(fromUrl)) {
      return false;
    }

    final String filePath = cache.getFilePath(fromUrl);

    if (null == filePath || 0 >= filePath.length()) {
      return true;
    }

    // The callback runs after the background delete. On success it clears the cached flag, resets
    // the status to READY rather than NONE, and sends DELETED. On failure it sends an error whose
    // message is the localized unable_to_delete_file text formatted with the path.
    if (new File(filePath).exists()) {
      new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
        @Override
        public final void onDeleteResult(final boolean deleted) {
          if (deleted) {
            cache.setCached(fromUrl, false);
            cache.setStatus(fromUrl, CacheStatus.READY);
            broadcastDeleted(fromUrl, filePath);
          }
          else {
            broadcastError(fromUrl, getString(R.string.unable_to_delete_file, filePath));
          }
        }
      }).execute(new String[] { filePath });
    }
    else {
      // When the file is already gone, the flags are cleared at once, and no DELETED broadcast is
      // sent, unlike the branch above.
      cache.setCached(fromUrl, false);
      cache.setStatus(fromUrl, CacheStatus.READY);
    }

    return true;
  }

  /**
   * Broadcast our audio file has been deleted.
   *
   * @param fromUrl The reference how we know this audio file.
   * @param filePath Path up to and including the name.
   */
  final void broadcastDeleted(final String fromUrl, final String filePath) {
    final Intent deleted = new Intent();
    deleted.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.DELETED");
    deleted.addCategory(Intent.CATEGORY_DEFAULT);
    deleted.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", fromUrl);
    deleted.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH", filePath);
    sendBroadcast(deleted);
  }

  /**
   * Broadcast an error.
   *
   * @param url Url dealing with.
   * @param error Message describing the error.
   */
  final void broadcastError(final String url, final String error) {
    final Intent broadcastError = new Intent();
    broadcastError.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.ERROR");
    broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastError.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.ERROR_MESSAGE", error);
    broadcastError.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILE", url);
    sendBroadcast(broadcastError);
  }

  /**
   * Broadcast the cancellation.
   *
   * @param filename Filename of the cancelled file.
   */
  final void broadcastCancelled(final String filename) {
    final Intent cancelled = new Intent();
    cancelled.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.CANCELLED");
    cancelled.addCategory(Intent.CATEGORY_DEFAULT);
    cancelled.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME", filename);
    sendBroadcast(cancelled);
  }

  @Override
  public IBinder onBind(final Intent intent) {
    // Each bind hands out a new ServiceBinder built around this instance, so bound clients can
    // call methods such as download or setListener directly.
    ServiceBinder<AudioCacheService> binder = new ServiceBinder<AudioCacheService>(this);
    return(binder);
  }

  @Override
  public void onCreate() {
    // A fresh map replaces a null cache or the shared EMPTY instance. The listener attached next
    // sends every status change as a STATUS_CHANGE broadcast and also passes it to the one
    // optional listener set through setListener.
    if (null == cache || cache == AudioCacheMap.EMPTY) {
      cache = new AudioCacheMap();
    }
    cache.setListener(new StatusListener() {
      @Override
      public final void onStatusChanged(final String url, final CacheStatus status) {
        broadcastStatusChange(url, status);

        if (null != listener) {
          listener.onStatusChanged(url, status);
        }
      }
    });

    // Each receiver is registered only when its field is null, so a second onCreate on the same
    // instance does not register it twice.
    if (null == downloaderReceiver) {
      final IntentFilter filter =
          new IntentFilter("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver = new FileDownloaderReceiver();

      if (null != downloaderReceiver) {
        registerAppReceiver(downloaderReceiver, filter);
      }
    }

    if (null == saverReceiver) {
      final IntentFilter filter =
          new IntentFilter("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      saverReceiver = new AudioCacheSaverReceiver();

      if (null != saverReceiver) {
        registerAppReceiver(saverReceiver, filter);
        // Save and load state starts clear only when its receiver is newly registered. onDestroy
        // clears it again when it drops the receiver, so no reply is awaited unless a receiver is
        // there to take it.
        saving = false;
        savingFilename = "";
      }
    }

    if (null == loaderReceiver) {
      final IntentFilter filter =
          new IntentFilter("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      loaderReceiver = new AudioCacheLoaderReceiver();

      if (null != loaderReceiver) {
        registerAppReceiver(loaderReceiver, filter);
        loading = false;
        loadingFilename = "";
      }
    }
  }

  /**
   * Registers a receiver that only gets broadcasts from this application.
   */
  private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
    // Android 13 (TIRAMISU) and later accept an explicit export flag; older releases only offer
    // the two-argument registration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    else {
      registerReceiver(receiver, filter);
    }
  }

  /**
   * The receivers are removed and the flags reset before the final save. Clearing savingFilename
   * first lets that save run even if a save of the same name was still in flight. The cache is
   * detached and nulled only afterwards, because saveCache returns early on a null cache.
   */
  @Override
  public void onDestroy() {
    if (null != downloaderReceiver) {
      unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }

    if (null != saverReceiver) {
      unregisterReceiver(saverReceiver);
      saverReceiver = null;
      saving = false;
      savingFilename = "";
    }

    if (null != loaderReceiver) {
      unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loading = false;
      loadingFilename = "";
    }

    // Does nothing when loadedFilename is still empty, which means no load has succeeded in this
    // instance. Any reply to this save finds no registered saver receiver.
    saveCache(loadedFilename);

    if (null != cache) {
      cache.setListener(null);
    }

    cache = null;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // START and SET_ITEM do nothing beyond what starting the service already does, such as running
    // onCreate on first start. The other actions map onto saveCache, loadCache, download and
    // deleteCachedFile.
    final String action = intent.getAction();

    if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.START")) {
    }
    else if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.SAVE_CACHE")) {
      String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");
      
      if (null == filename || 0 == filename.length()) {
        // Save and load share this default name, so a SAVE_CACHE and a LOAD_CACHE without a
        // FILENAME extra both refer to the same file.
        filename = "com.tallalio.seputar.mitos.suara.tokek.terbaru_cache.dat";
      }
      
      saveCache(filename);
    }
    else if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.LOAD_CACHE")) {
      String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");
      
      if (null == filename || 0 == filename.length()) {
        filename = "com.tallalio.seputar.mitos.suara.tokek.terbaru_cache.dat";
      }

      loadCache(filename);
    }
    else if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.SET_ITEM")) {
    }
    else if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.DOWNLOAD")) {
      // Both flags default to false when the extras are missing; download itself rejects a null or
      // empty URL.
      final String fromUrl = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI");
      final boolean overwrite = intent.getBooleanExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.OVERWRITE",
          false);
      final boolean autoplay = intent.getBooleanExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY",
          false);
      download(fromUrl, overwrite, autoplay);
    }
    else if (action.equals("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.action.DELETE")) {
      deleteCachedFile(intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI"));
    }

    // START_NOT_STICKY: after the system kills the service, it is not recreated unless new start
    // intents are pending, and commands already delivered are not redelivered.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(final Intent intent) {
    // Returning true asks the system to call onRebind instead of onBind when clients bind again
    // after all of them have unbound.
    return(true);
  }

  /**
   * Broadcast receiver waiting for changes from the FileDownloader.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Turns the downloader's replies into cache updates and AudioCache-namespaced broadcasts. Each
     * branch ignores replies whose URL is empty or no longer in the cache, such as a download of
     * an entry that was dropped when a loaded cache replaced the map.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        final String fromUrl = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI");

        if (null == fromUrl || 0 >= fromUrl.length() || !cache.contains(fromUrl)) {
          return;
        }

        final String toPath = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH");
        cache.setStatus(fromUrl, CacheStatus.DOWNLOADING);
        broadcastDownloading(fromUrl, toPath);
      }

      // This starts a new if chain instead of continuing with else-if. Since an action equals only
      // one string, at most one branch still runs.
      if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        final String fromUrl = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI");

        if (null == fromUrl || 0 >= fromUrl.length() || !cache.contains(fromUrl)) {
          return;
        }

        final String toPath = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH");
        // The entry is flagged cached before its status becomes DOWNLOADED, so anything reacting
        // to that status change already finds the entry flagged.
        cache.setCached(fromUrl, true);
        cache.setStatus(fromUrl, CacheStatus.DOWNLOADED);
        // autoplay is not kept in the cache; it is taken from the reply and passed on, and
        // defaults to false when it is missing.
        final boolean autoplay = intent.getBooleanExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY",
            false);
        broadcastDownloaded(fromUrl, toPath, autoplay);
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
        final String fromUrl = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI");

        if (null == fromUrl || 0 >= fromUrl.length() || !cache.contains(fromUrl)) {
          return;
        }

        // Apart from the status change, a cancelled download sends no broadcast of its own.
        cache.setStatus(fromUrl, CacheStatus.CANCELLED);
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.FileDownloader.broadcast.ERROR".equals(action)) {
        final String fromUrl = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI");

        if (null == fromUrl || 0 >= fromUrl.length() || !cache.contains(fromUrl)) {
          return;
        }

        cache.setStatus(fromUrl, CacheStatus.ERROR);
        final String errorMessage = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.ERROR_MESSAGE");

        // An empty or missing message produces an error carrying only the URL, without an
        // ERROR_MESSAGE extra.
        if (null == errorMessage || 0 >= errorMessage.length()) {
          broadcastError(fromUrl);
        }
        else {
          // The qualifier is required because the inner one-argument broadcastError hides every
          // outer method of that name inside this class.
          AudioCacheService.this.broadcastError(fromUrl, errorMessage);
        }
      }
    }

    /**
     * Broadcast an error with the given value as FILE extra.
     *
     * @param url Value of the FILE extra.
     */
    final void broadcastError(final String url) {
      final Intent error = new Intent();
      error.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.ERROR");
      error.addCategory(Intent.CATEGORY_DEFAULT);
      error.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILE", url);
      sendBroadcast(error);
    }

    /**
     * Broadcast the downloaded file.
     *
     * @param from Url referencing to the downloaded file.
     */
    final void broadcastDownloaded(final String from, final String to, final boolean autoplay) {
      final Intent isDownloaded = new Intent();
      isDownloaded.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.DOWNLOADED");
      isDownloaded.addCategory(Intent.CATEGORY_DEFAULT);
      isDownloaded.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", from);
      isDownloaded.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH", to);
      isDownloaded.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUTOPLAY", autoplay);
      sendBroadcast(isDownloaded);
    }

    /**
     * Broadcast the downloading.
     *
     * @param url Url referencing to the downloaded file.
     * @param to Path where being downloaded to.
     */
    final void broadcastDownloading(final String url, final String to) {
      final Intent isDownloading = new Intent();
      isDownloading.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.DOWNLOADING");
      isDownloading.addCategory(Intent.CATEGORY_DEFAULT);
      isDownloading.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FROM_URI", url);
      isDownloading.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.TO_PATH", to);
      sendBroadcast(isDownloading);
    }
  }

  /**
   * Do some processing after saving. Notify that the saving is done
   * and start loading again if necessary.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Each of the three replies is accepted only when its FILENAME matches savingFilename, so a
     * reply from an older, overlapped save is ignored. Every accepted reply ends the save and then
     * starts any parked load.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(savingFilename)) {
          return;
        }

        broadcastSaved(filename);
        saving = false;
        savingFilename = "";

        // The flags must be cleared before this call. With saving still true and savingFilename
        // equal to the parked name, loadCache would just park the file again.
        if (null != pendingLoadFilename && 0 < pendingLoadFilename.length()) {
          loadCache(pendingLoadFilename);
          pendingLoadFilename = "";
        }
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(savingFilename)) {
          return;
        }

        broadcastCancelled(filename);
        saving = false;
        savingFilename = "";

        if (null != pendingLoadFilename && 0 < pendingLoadFilename.length()) {
          loadCache(pendingLoadFilename);
          pendingLoadFilename = "";
        }
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(savingFilename)) {
          return;
        }

        // This error carries an empty FILE, so listeners are not told which cache file failed to
        // save.
        broadcastError();
        saving = false;
        savingFilename = "";

        if (null != pendingLoadFilename && 0 < pendingLoadFilename.length()) {
          loadCache(pendingLoadFilename);
          pendingLoadFilename = "";
        }
      }
    }

    /**
     * Broadcast the saved.
     *
     * @param filename File that had been saved.
     */
    final void broadcastSaved(final String filename) {
      final Intent isSaved = new Intent();
      isSaved.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.SAVED");
      isSaved.addCategory(Intent.CATEGORY_DEFAULT);
      isSaved.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME", filename);
      sendBroadcast(isSaved);
    }
  }

  /**
   * Something done after loading a cache.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * A reply is accepted only when its FILENAME matches loadingFilename. LOADED swaps in the
     * loaded map, while CANCELLED and ERROR leave the current cache untouched and only end the
     * load.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(loadingFilename)) {
          return;
        }

        // Recording the name here is what makes onDestroy save the cache back to this file.
        loadedFilename = filename;
        // The whole in-memory cache is replaced by the map carried in the reply, so the status
        // listener is attached to the new object below, as in onCreate.
        cache = (AudioCacheMap) intent.getParcelableExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.AUDIO_CACHE");

        if (filename.equals(pendingLoadFilename)) {
          pendingLoadFilename = "";
        }

        cache.setListener(new StatusListener() {
          @Override
          public final void onStatusChanged(final String url, final CacheStatus status) {
            broadcastStatusChange(url, status);

            if (null != listener) {
              listener.onStatusChanged(url, status);
            }
          }
        });

        broadcastLoaded(filename);
        loading = false;
        loadingFilename = "";
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(loadingFilename)) {
          return;
        }

        broadcastCancelled(filename);
        loading = false;
        loadingFilename = "";
      }
      else if ("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        final String filename = intent.getStringExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME");

        if (null == filename || !filename.equals(loadingFilename)) {
          return;
        }

        // As with save failures, the error carries an empty FILE and no message, so the failed
        // filename is not reported.
        broadcastError();
        loading = false;
        loadingFilename = "";
      }
    }

    /**
     * Broadcast the loaded cache.
     *
     * @param filename The file you loaded.
     */
    final void broadcastLoaded(final String filename) {
      final Intent isLoaded = new Intent();
      isLoaded.setAction("com.tallalio.seputar.mitos.suara.tokek.terbaru.AudioCache.broadcast.LOADED");
      isLoaded.addCategory(Intent.CATEGORY_DEFAULT);
      isLoaded.putExtra("com.tallalio.seputar.mitos.suara.tokek.terbaru.extra.FILENAME", filename);
      sendBroadcast(isLoaded);
    }
  }
}
