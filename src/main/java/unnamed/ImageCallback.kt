package unnamed

import android.graphics.drawable.Drawable
import kotlinx.coroutines.Job

/** Receives an item's icon from ItemInfo.setImageAsync, and the job loading it so it can be cancelled. */
interface ImageCallback {
    /**
     * The icon may be null, since an item may have none.
     */
    fun onLoaded(icon: Drawable?)

    /**
     * Keep the job, so the load can be cancelled if the row is rebound.
     */
    fun setJob(job: Job)
}
