/*
 * Adapts a platform MediaBrowserService item-load request to a LoadCallback. MediaBrowserImpl,
 * built through createImpl, forwards each onLoadItem to the callback's loadChildren. It wraps the
 * platform result in a MediaBrowserApi21.ResultCallback typed on Parcel.
 */
package unnamed;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Parcel;
import android.service.media.MediaBrowserService;

import androidx.annotation.RequiresApi;

@RequiresApi(23)
public class MediaBrowserApi23 {

    public interface LoadCallback extends MediaBrowserApi21.BrowserCallbacks {

        void loadChildren(String parentId, MediaBrowserApi21.ResultCallback<Parcel> result);
    }

    public static class MediaBrowserImpl extends MediaBrowserApi21.MediaBrowserImplBase {

        public MediaBrowserImpl(Context context, LoadCallback callback) {
            super(context, callback);
        }

        /**
         * The item id is passed through unchanged as the parentId argument of loadChildren.
         */
        @Override
        public void onLoadItem(String itemId, MediaBrowserService.Result<MediaBrowser.MediaItem> result) {
            ((LoadCallback) browser).loadChildren(itemId, new MediaBrowserApi21.ResultCallback<>(result));
        }
    }

    /**
     * Returned as Object; callers cast it to MediaBrowserImpl to use it.
     */
    public static Object createImpl(Context context, LoadCallback callbacks) {
        return new MediaBrowserImpl(context, callbacks);
    }
}
