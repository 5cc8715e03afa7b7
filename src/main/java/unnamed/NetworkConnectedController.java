/*
 * Work constraint for jobs that need a connected network. It accepts only work specs requiring
 * CONNECTED, and for the tracker's network state it reports the constraint as unmet while the
 * device lacks a usable connection.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        // Network state comes from the shared trackers instance built for this context and
        // task executor.
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // Only work specs whose required network type is exactly CONNECTED are handled by this
        // controller.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState network) {
        // Below API 26 only connectivity is checked; the result is true when the network is not
        // connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Example: a connected but unvalidated network counts as met before API 26 and as
            // unmet from API 26 on.
            return !network.isConnected();
        } else {
            // From API 26 on, the connection also has to be validated.
            return !network.isConnected() || !network.isValidated();
        }
    }
}
