package com.cynovex.hall.official;

import android.os.Bundle;

import com.cynovex.hall.sdk.SdkFacade;

/**
 * Official build entry point; the SDK set is wired up only after the base activity has started.
 */
public class MainActivity extends com.cynovex.hall.MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A duplicate launch has finished in the base onCreate; the running instance stays bound.
        if (isFinishing()) {
            return;
        }
        SdkFacade.setup(this, new OfficialSdkImp());
    }
}
