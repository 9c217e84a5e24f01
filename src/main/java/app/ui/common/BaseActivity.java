package app.ui.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen base: onCreate sets the layout, then the views, then the data.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initViews();
        initData();
    }

    public abstract void setLayout();

    public abstract void initViews();

    public abstract void initData();
}
