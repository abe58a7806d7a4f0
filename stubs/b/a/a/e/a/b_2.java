// Stand-in for the video player library's base activity, under its shrunk name: an Activity and
// nothing more.
package b.a.a.e.a;

import android.app.Activity;

public class b_2 extends Activity {
}
