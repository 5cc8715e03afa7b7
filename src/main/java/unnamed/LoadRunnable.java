/*
 * Runs a fixed sequence on the view model: reload the other apps, build the progress list, start
 * the repository's download process and publish the list.
 */
package unnamed;

import com.sellevia.promarket.viewmodel.PrepareDataViewModel;

import java.util.ArrayList;

/**
 * Posted to the main thread after a fresh catalogue is saved: reloads the apps, restarts polling
 * and publishes the download list.
 */
public class LoadRunnable implements Runnable {
    public final PrepareDataViewModel viewModel;

    public LoadRunnable(PrepareDataViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.loadOtherApps(true);
        ArrayList<DownloadTask> list = viewModel.buildProgressList();
        viewModel.repository.scheduleDownloadProcess();
        viewModel.setDownloadList(list);
    }
}
