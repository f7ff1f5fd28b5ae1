// Stand-in for winfo photoselector (com.winfo.photoselector.PhotoSelector, served by no registry):
// only the members this app calls. The picking is handed to the system picker (ACTION_GET_CONTENT
// for images); the picked image's Uri comes back in the result intent, where getCropImageUri reads
// it. The crop and colour settings are accepted and not applied: the system picker has no crop step
// and its own colours.
package com.winfo.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhotoSelector {

    public static PhotoSelectorBuilder builder() {
        return new PhotoSelectorBuilder();
    }

    /** The picked image in onActivityResult's data, or null. */
    public static Uri getCropImageUri(Intent data) {
        return data == null ? null : data.getData();
    }

    public static class PhotoSelectorBuilder {
        private boolean single = true;

        public PhotoSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public PhotoSelectorBuilder setCrop(boolean crop) {
            return this;
        }

        public PhotoSelectorBuilder setCropMode(int cropMode) {
            return this;
        }

        public PhotoSelectorBuilder setStatusBarColor(int color) {
            return this;
        }

        public PhotoSelectorBuilder setToolBarColor(int color) {
            return this;
        }

        public PhotoSelectorBuilder setBottomBarColor(int color) {
            return this;
        }

        /** Opens the system image picker; the result comes to activity.onActivityResult(requestCode). */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
