/*
 * Application Glide module with no custom components or options.
 */
package mirario.diary.journal;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {

}
