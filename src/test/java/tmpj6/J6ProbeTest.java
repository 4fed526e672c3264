package tmpj6;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.ShootSendReceiveActivity;
import com.brinodex.shoot.app.view.ShootDialog;
import com.brinodex.shoot.host.ShootHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class J6ProbeTest {
    @Test
    public void probe() {
        ShootHost.install();
        ShootSendReceiveActivity home = Robolectric.buildActivity(ShootSendReceiveActivity.class).setup().get();
        ShootDialog d = new ShootDialog(home, "", home.getString(R.string.settings_mobile_network_restricted));
        d.addButton("A", null);
        d.show();
        ShootHost.idle(300);
        TextView m = (TextView) d.findViewById(R.id.message);
        View decor = d.getWindow().getDecorView();
        System.out.println("PROBE decor " + decor.getWidth() + "x" + decor.getHeight() + " msg " + m.getWidth() + "x" + m.getHeight() + " lines " + m.getLineCount() + " layoutH " + (m.getLayout() == null ? -1 : m.getLayout().getHeight()) + " maxLines " + m.getMaxLines() + " parentH " + ((View) m.getParent()).getHeight() + " attrs " + d.getWindow().getAttributes());
        View content = d.findViewById(android.R.id.content);
        System.out.println("PROBE content " + content.getWidth() + "x" + content.getHeight() + " measured " + content.getMeasuredHeight());
    }
}
