package io.legado.app.lib.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.legado.app.utils.toastOnUi

/**
 * 权限请求: asks for the permissions not yet granted; [Builder.onGranted] runs once all of them are,
 * a refusal shows the rationale.
 */
object PermissionsCompat {

    class Builder(private val fragment: Fragment) {
        private val permissions = arrayListOf<String>()
        private var rationale: String? = null
        private var onGranted: (() -> Unit)? = null

        fun addPermissions(vararg permissions: String) = apply { this.permissions.addAll(permissions) }

        fun rationale(rationale: String) = apply { this.rationale = rationale }

        fun onGranted(callback: () -> Unit) = apply { onGranted = callback }

        fun request() {
            val context = fragment.requireContext()
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                onGranted?.invoke()
                return
            }
            // Registered on the activity's registry at request time, so it can be asked after the fragment started
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = fragment.requireActivity().activityResultRegistry.register(
                "permissions_${System.nanoTime()}", ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                if (result.values.all { it }) onGranted?.invoke() else context.toastOnUi(rationale)
            }
            launcher.launch(missing.toTypedArray())
        }
    }
}
