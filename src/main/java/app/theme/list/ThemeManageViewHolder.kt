/*
 * Holds one theme tile in a RecyclerView list. The tile is sized when the holder is created. On
 * each bind, the holder pushes the ThemeItem, listener and adapter position into the data binding,
 * applies the selection look and loads a preview image with Glide. The preview is not taken from
 * the item itself but looked up again in KeyboardThemeManager by the item's position, and the
 * image source depends on the theme's themeType. bind has to run on every reuse of the holder so
 * that the selection state and preview are refreshed.
 */
package app.theme.list

import android.graphics.drawable.Drawable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.LEDKeyboardApplication
import com.android.inputmethod.latin.binding.ViewHolderThemeBinding
import com.zennobex.inputmethod.latin.settings.Settings
import com.zennobex.keyboardview.theme.BaseThemeTask
import com.zennobex.keyboardview.theme.KeyboardThemeManager
import com.zennobex.keyboardview.theme.custom.CustomTheme
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.megaapp.keyboard.ledrgb.pro.R

class ThemeManageViewHolder(
    private val binding: ViewHolderThemeBinding,
    width: Int,
    height: Int
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Width comes from the caller and the icon height is 70% of it, truncated: a width of 300
     * gives a height of 210.
     */
    init {
        (binding.root.findViewById(R.id.viewholder_theme) as RelativeLayout)
            .layoutParams.width = width
        val iconImageView = binding.root.findViewById<ImageView>(R.id.viewholder_theme_iv)
        iconImageView.layoutParams.height = (width * 0.7f).toInt()

        // Runs any pending data binding work immediately rather than waiting for the next frame.
        binding.executePendingBindings()
    }

    /**
     * Both the top visual and the radio button get the selected state, and the button image is
     * swapped explicitly between the check and radio drawables.
     */
    private fun updateSelection(selected: Boolean) {
        val previewImageView = itemView.findViewById<ImageView>(R.id.viewholder_theme_top_visual)
        previewImageView.isSelected = selected

        val checkInputButton = itemView.findViewById<ImageButton>(R.id.viewholder_theme_radio_button_ib)
        checkInputButton.isSelected = selected

        checkInputButton.setImageResource(
            if (selected) R.drawable.ic_theme_manage_check_button
            else R.drawable.ic_theme_manage_radio_button
        )
    }

    private fun loadThemePreview(position: Int) {
        var themePath: String
        // position is the theme manager's index (ThemeItem.position), not the adapter position.
        val theme: BaseThemeTask = KeyboardThemeManager.getInstance().getTheme(itemView.context, position)
        val requestBuilder: RequestBuilder<Drawable>
        // An unknown themeType returns before any request is made, so the image view keeps
        // whatever it showed before.
        when (theme.themeType) {
            // theme bundled as a drawable resource
            0 -> {
                val drawableId = KeyboardThemeManager.getInstance()
                    .getIconResource(LEDKeyboardApplication.getInstance(), theme)
                requestBuilder = Glide.with(itemView.context).load(drawableId)
            }
            1 -> {
                themePath = (theme as CustomTheme).path
                requestBuilder = Glide.with(itemView.context).load(themePath)
            }
            2 -> {
                val downloadTheme = theme as ThemeDownloadTask
                val borderEnabled = Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(itemView.context))
                // The bordered cover is used only when key borders are enabled and that URL is
                // non-empty; otherwise the plain cover is loaded.
                val themeUrl =
                    if (borderEnabled && !TextUtils.isEmpty(downloadTheme.info.themeCoverWithBorder))
                        downloadTheme.info.themeCoverWithBorder
                    else downloadTheme.info.themeCover
                requestBuilder = Glide.with(itemView.context).load(themeUrl)
                requestBuilder.listener(object : RequestListener<Drawable> {
                    // Returning true tells Glide the failure is handled, so the default preview
                    // set here is what the tile shows.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean): Boolean {
                        (itemView.findViewById(R.id.viewholder_theme_iv) as ImageView)
                            .setImageResource(R.drawable.img_download_theme_default_preview)
                        return true
                    }

                    // Returning false lets Glide put the loaded drawable into the target as usual.
                    override fun onResourceReady(
                        resource: Drawable?, model: Any?, target: Target<Drawable>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean = false


                })

            }
            3 -> {
                val externalTheme: ExternalThemeKeyboard = theme as ExternalThemeKeyboard
                val borderEnabled = Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(itemView.context))
                // the icon is either a Drawable or a drawable resource id
                val iconObject = externalTheme.host.getIcon(borderEnabled)
                // Any icon that is not a Drawable is treated as a resource id and loaded as an
                // Int.
                requestBuilder = if (iconObject is Drawable) Glide.with(itemView.context).load(iconObject)
                else Glide.with(itemView.context).load(iconObject as Int)

            }
            else -> { return }
        }

        // Every branch that builds a request shares this placeholder, cross-fade and target; for
        // type 2 the placeholder and the failure image are the same drawable.
        requestBuilder.placeholder(R.drawable.img_download_theme_default_preview)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(itemView.findViewById(R.id.viewholder_theme_iv) as ImageView)
    }

    /**
     * position here is the adapter position handed to the binding, while themeManageItem.position
     * drives the preview lookup.
     */
    fun bind(themeManageItem: ThemeItem, listener: ThemeAdapter.ThemeListener, position: Int) {
        binding.setItem(themeManageItem)
        binding.setListener(listener)
        binding.setPosition(position)
        // Forces the bound values onto the views now, before the manual selection and image
        // updates that follow.
        binding.executePendingBindings()

        updateSelection(themeManageItem.isSelected)
        loadThemePreview(themeManageItem.position)
    }
}
