/*
 * On every broadcast it first injects the repository through the component obtained for the
 * context, then takes the package name from the intent's data URI and asks the repository to
 * cancel that package's download.
 */
package com.sellevia.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import unnamed.AppGraph;
import unnamed.AppRepository;

/**
 * Declared in the manifest, so it hears package installs and removals even while the market is
 * closed, and drops the download record of the package.
 */
public class PackagesReceiver extends BroadcastReceiver {
    public AppRepository repository;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((AppGraph) BroadcastReceiverComponentManager.generatedComponent(context)).injectPackagesReceiver(this);
        // Without a data URI there is no package name, so the broadcast is ignored after
        // injection.
        if (intent.getData() == null)
            return;
        // For a URI such as package:com.example.app, the scheme-specific part is the bare name
        // com.example.app.
        repository.cancelDownload(intent.getData().getSchemeSpecificPart());
    }
}
