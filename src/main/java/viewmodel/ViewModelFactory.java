package viewmodel;

import androidx.lifecycle.ViewModelProvider;

/**
 * The application's view-model factory, as the screens hold it.
 */
public interface ViewModelFactory extends ViewModelProvider.Factory {
}
