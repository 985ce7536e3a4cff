package ishan.bhairav.ashtakam;

import android.app.Activity;

public class MoreActivity extends Activity {
}
