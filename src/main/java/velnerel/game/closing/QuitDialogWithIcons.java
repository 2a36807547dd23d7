package velnerel.game.closing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import velnerel.lib.ArmActivity;

/**
 * Asks before the game quits, showing the studio's other games: Quit finishes the activity,
 * Resume closes the dialog, and an icon opens the studio's games in the store.
 */
public class QuitDialogWithIcons extends Dialog implements View.OnClickListener {
    static final int[] APPS = { R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5,
            R.id.app6, R.id.app7, R.id.app8, R.id.app9 };

    Activity mActivity;

    public QuitDialogWithIcons(Activity activity) {
        super(activity, R.style.QuitTheme);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_quit_dialog);
        findViewById(R.id.OK).setOnClickListener(this);
        findViewById(R.id.Cancel).setOnClickListener(this);
        for (int id : APPS)
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.OK)
            mActivity.finish();
        else if (v.getId() != R.id.Cancel)
            ArmActivity.goSearch();
    }
}
