/*
 * Stand-in for the outside ad/promotion SDK class tom.ebook.uxbook.GetSdk, whose jar is not
 * available. CallaSetting calls its one member, getSdk(Context), on every resume and uses no
 * result; this stand-in shows no ads and does nothing else.
 */
package tom.ebook.uxbook;

import android.content.Context;

public final class GetSdk {
    private GetSdk() {
    }

    public static void getSdk(Context context) {
    }
}
