// Stand-in for the chips library's com.seraphim.chips.ChipEntry (not served): what a chip shows.
package com.seraphim.chips;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ChipEntry {
    String getDisplayName();

    Uri getAvatarUri();

    Bitmap getPreloadedBitmap(Context context);
}
