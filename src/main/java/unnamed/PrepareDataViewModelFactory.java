/*
 * Builds a PrepareDataViewModel directly from its four dependencies, passed in the constructor's
 * order.
 */
package unnamed;

import android.content.Context;

import com.sellevia.promarket.viewmodel.PrepareDataViewModel;

public final class PrepareDataViewModelFactory {
    public static PrepareDataViewModel newInstance(AppRepository repository, Context context, AppDataStore store, HandleModule module) {
        return new PrepareDataViewModel(repository, context, store, module);
    }
}
