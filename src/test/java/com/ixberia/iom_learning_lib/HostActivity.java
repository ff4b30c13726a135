package com.ixberia.iom_learning_lib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixberia.iom_learning_lib.util.DataProvider;

/**
 * The README's example host: shows one of the library's fragments and holds the bundle that the
 * registration steps fill.
 */
public class HostActivity extends AppCompatActivity implements DataProvider {
    private final Bundle data = new Bundle();

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public Bundle getData() {
        return data;
    }
}
