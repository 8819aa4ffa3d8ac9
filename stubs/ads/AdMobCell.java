// Stand-in for the ad service's cell: a plain block with the word "Ad" where an ad would show.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.ui.ActionBar.a4_2;
import org.telegram.ui.b90;

public class AdMobCell extends TextView {

    public AdMobCell(b90 fragment, Context context, boolean a, boolean b, a4_2.r_2 resourcesProvider) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF1565C0);
    }
}
