/*
 * A clickable view that toggles between an idle and an active icon on each click, drawing the
 * chosen icon inside its padding plus an inner padding, with an optional overlay icon shown in one
 * of the two states. Layout attributes supply the icons and flags; outside edit mode, colors come
 * from settings picked by an index into AllowedColors.SETTINGS, and the icons are tinted with
 * them. A private click delegate flips isActive before forwarding to the listener given to
 * setOnClickListener, and the isActive setter picks the current icon and redraws. onSizeChanged
 * fills drawableBounds, and updateCurrentIcon copies it onto each newly chosen icon, so icon swaps
 * keep the last computed size.
 */
package com.lanvino.common.customelements.internal.views.buttons

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.Log

/**
 * Colored button, where colors and icon is taken from Coloring/AllowedColors
 *
 * @see(Coloring; AllowedColors)
 */
class TwoStateImageView : View {

  /**
   * Outside edit mode, init requires both main icons to be non-null; the icon setters replace them
   * and tint them again.
   */
  private var mainIconIdle: Drawable? = null
  private var mainIconActive: Drawable? = null
  /**
   * Whichever main icon matches isActive; onDraw draws only this one.
   */
  private var currentIcon: Drawable? = null
  private var overlayIcon: Drawable? = null
  /**
   * Chooses which state shows the overlay: true for idle, false for active.
   */
  private var shouldOverlayIdleIcon = false
  private var shouldColor = false
  private var shouldContrastColor = false

  /**
   * Set in onSizeChanged; each icon gets its own copy, so a change to one Rect never moves another
   * icon.
   */
  private val drawableBounds: Rect = Rect()

  private var iconColorIdle = Color.LTGRAY
  private var iconColorActive = Color.GREEN
  private var backColor = Color.TRANSPARENT
  private var innerPadding = 0

  /**
   * Registered with the base class in init, so a click first toggles the state and then calls the
   * outside listener, which already reads the new state.
   */
  private val mClickDelegate = object: View.OnClickListener{
    override fun onClick(view: View) {
      isActive = !isActive
      clickListener?.onClick(this@TwoStateImageView)
    }
  }

  internal var clickListener: View.OnClickListener? = null

  /**
   * Stores the listener instead of passing it on, so mClickDelegate stays the only listener
   * registered with View.
   */
  override fun setOnClickListener(l: View.OnClickListener?) {
    this.clickListener = l
  }

  private var _isActive: Boolean = false
  var isActive: Boolean
    get() = this._isActive
    set(value){
      _isActive = value
      // Setting the same value still picks the icon again and redraws.
      updateCurrentIcon()
    }

  private constructor(context: Context) : super(context) {
    init(context, null, 0, 0)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init(context, attrs, 0, 0)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    init(context, attrs, defStyle, 0)
  }

  private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {

    val a = context.obtainStyledAttributes(attrs, R.styleable.TwoStateImageView, defStyleAttr, defStyleRes)

    mainIconIdle = a.getDrawable(R.styleable.TwoStateImageView_main_icon_idle)
    mainIconActive = a.getDrawable(R.styleable.TwoStateImageView_main_icon_active)
    overlayIcon = a.getDrawable(R.styleable.TwoStateImageView_overlay_icon)
    shouldColor = a.getBoolean(R.styleable.TwoStateImageView_coloring, true)
    shouldContrastColor = a.getBoolean(R.styleable.TwoStateImageView_contrast_coloring, false)
    shouldOverlayIdleIcon = a.getBoolean(R.styleable.TwoStateImageView_overlay_idle_icon, false)
    innerPadding = a.getDimensionPixelSize(R.styleable.TwoStateImageView_inner_padding, 0)


    // Edit mode (layout preview) is exempt, so a preview without icons can still render.
    if (!isInEditMode && (mainIconIdle == null || mainIconActive == null)) {
      throw RuntimeException("Cannot use null-values for main icon states!")
    }

    if (isInEditMode) {
      if (background == null) {
        // backColor is still transparent at this point, so dimColor returns it unchanged.
        background = ColorDrawable(dimColor(backColor))
      }
    } else {
      updateIconColors(a)
    }
    // Recycled only after updateIconColors has read the color attributes.
    a.recycle()
    isClickable = true

    super.setOnClickListener(mClickDelegate)

    // _isActive is still false here, so the idle icon starts as current; its bounds come later
    // from onSizeChanged.
    currentIcon = if (isActive) mainIconActive else mainIconIdle
  }

  /**
   * With no attributes (an icon set later), the colors read from the layout are kept and only the
   * icons are colored again.
   */
  private fun updateIconColors(attributes: TypedArray? = null) {
    val coloring = BriaGraph.getColoring()
    val settings = BriaGraph.getSettings()

    backColor = Coloring.decodeColor(settings.getStr(ESetting.ColorBrandDefault))

    // The attribute holds an index into AllowedColors.SETTINGS; without attributes the lookup is
    // skipped and the current color is kept.
    val colorSettingIdle = if (attributes != null) findSetting(attributes, R.styleable.TwoStateImageView_icon_color_name_idle, ESetting.ColorWhite) else null
    iconColorIdle = if (colorSettingIdle != null) Coloring.decodeColor(settings.getStr(colorSettingIdle)) else iconColorIdle

    val colorSettingActive = if (attributes != null) findSetting(attributes, R.styleable.TwoStateImageView_icon_color_name_active, ESetting.ColorSelection) else null
    iconColorActive = if (colorSettingActive != null) Coloring.decodeColor(settings.getStr(colorSettingActive)) else iconColorActive

    if (background == null) {
      background = Coloring.createBackgroundDrawable(0, backColor)
    }

    if (shouldColor) {
      // The contrast inversion applies only to the idle color, only when coloring is enabled, and
      // only to a color just read from the layout (a kept color is inverted already).
      if (shouldContrastColor && colorSettingIdle != null) {
        iconColorIdle = Coloring.getContrastColor(iconColorIdle)
      }
      // The icons are replaced by the tinted results, and this view becomes their callback so they
      // can request redraws.
      mainIconIdle = coloring.colorDrawable(mainIconIdle, iconColorIdle)
      mainIconIdle!!.callback = this

      mainIconActive = coloring.colorDrawable(mainIconActive, iconColorActive)
      mainIconActive!!.callback = this

    }
    overlayIcon?.callback = this
  }

  /**
   * Tinting without attributes keeps the layout colors; updateCurrentIcon then gives the new
   * drawable the current bounds.
   */
  fun setActiveIcon(icon: Int) {
    mainIconActive = ContextCompat.getDrawable(context, icon)
    updateIconColors()
    updateCurrentIcon()
  }

  fun setIdleIcon(icon: Int) {
    mainIconIdle = ContextCompat.getDrawable(context, icon)
    updateIconColors()
    updateCurrentIcon()
  }

  fun setOverlayIcon(icon: Drawable?) {
    overlayIcon = icon
    overlayIcon?.callback = this
    invalidate()
  }

  private fun updateCurrentIcon() {
    currentIcon = if (isActive) mainIconActive else mainIconIdle
    currentIcon?.bounds = Rect(drawableBounds)
    invalidate()
  }

  private fun findSetting(attributes: TypedArray, id: Int, defaultValue: ESetting): ESetting? {
    return try {
      // An absent attribute falls back to the index of defaultValue; any index outside 0 to size
      // minus 1, including -1 when the default is not in SETTINGS, yields ColorLtGray.
      val settingId = attributes.getInteger(id, AllowedColors.SETTINGS.toList().indexOf(defaultValue))
      if(settingId >= 0 && settingId < AllowedColors.SETTINGS.size) { AllowedColors.SETTINGS[settingId] } else { ESetting.ColorLtGray }
    } catch (e: Exception) {
      Log.w("TwoStateImageView", "Failed to load color: ${e.message}", e)
      // A failed read is logged and rethrown, so a bad attribute makes view creation fail.
      throw RuntimeException("Color name must be a valid color index from AllowedColors array!", e)
    }
  }

  /**
   * Keeps RGB and sets alpha to 144; for example, 0xFF336699 becomes 0x90336699, while fully
   * transparent stays as it is.
   */
  private fun dimColor(color: Int): Int {
    if(color == Color.TRANSPARENT)
      return color
    else
      return Color.argb(144, Color.red(color), Color.green(color), Color.blue(color))
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    // Example: width 100, paddingStart 8, paddingEnd 8 and innerPadding 4 give left 12 and right
    // 88.
    drawableBounds.left = paddingStart + innerPadding
    drawableBounds.top = paddingTop + innerPadding
    drawableBounds.right = w - paddingEnd - innerPadding
    drawableBounds.bottom = h - paddingBottom - innerPadding

    overlayIcon?.bounds = Rect(drawableBounds)
    currentIcon?.bounds = Rect(drawableBounds)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // The current icon is drawn first so that the overlay is painted on top of it.
    currentIcon?.draw(canvas)

    // The overlay is drawn over the idle icon when shouldOverlayIdleIcon is set,
    // otherwise over the active icon.
    if((!isActive && shouldOverlayIdleIcon) || (isActive && !shouldOverlayIdleIcon))
      overlayIcon?.draw(canvas)
  }

  /**
   * Appends ":on" or ":off" to the inherited description, so accessibility services announce the
   * state. A button without a description keeps none.
   */
  override fun getContentDescription(): CharSequence? = super.getContentDescription()?.let { "$it${if(isActive) ":on" else ":off"}" }
}
