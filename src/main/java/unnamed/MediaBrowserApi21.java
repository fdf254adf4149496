/*
 * Bridges the platform MediaBrowserService from API 21 to a plain callback interface.
 * MediaBrowserImplBase is a service built around a given Context, and it forwards root and
 * children requests unchanged to BrowserCallbacks. ResultCallback turns a Parcel into a MediaItem
 * before passing it to a Result that takes a single item.
 */
package unnamed;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

import androidx.annotation.RequiresApi;

import java.util.List;

@RequiresApi(21)
public class MediaBrowserApi21 {

    /** Receives what the platform's MediaBrowserService is asked. */
    public interface BrowserCallbacks {
        MediaBrowserService.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

        void onLoadChildren(String parentId, MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result);
    }

    /** Hands a Parcel that holds a MediaItem on to the service's Result as that MediaItem. */
    public static class ResultCallback<T> {
        public final MediaBrowserService.Result<MediaBrowser.MediaItem> result;

        public ResultCallback(MediaBrowserService.Result<MediaBrowser.MediaItem> result) {
            this.result = result;
        }

        public void sendResult(T item) {
            if (item instanceof Parcel) {
                Parcel parcel = (Parcel) item;
                // Rewinds the parcel so that CREATOR reads it from the start, whatever position
                // the writer left.
                parcel.setDataPosition(0);
                result.sendResult(MediaBrowser.MediaItem.CREATOR.createFromParcel(parcel));
                // Recycles the parcel after reading it, so the caller must not use it again.
                parcel.recycle();
            } else {
                // Any value that is not a Parcel, null included, is delivered as a null item.
                result.sendResult(null);
            }
        }
    }

    public static class MediaBrowserImplBase extends MediaBrowserService {
        public final BrowserCallbacks browser;

        public MediaBrowserImplBase(Context context, BrowserCallbacks callbacks) {
            // Attaches the given context as the base context, so calls that need a context work on
            // an instance built with new.
            attachBaseContext(context);
            browser = callbacks;
        }

        @Override
        public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            return browser.onGetRoot(clientPackageName, clientUid, rootHints);
        }

        @Override
        public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
            browser.onLoadChildren(parentId, result);
        }
    }
}
