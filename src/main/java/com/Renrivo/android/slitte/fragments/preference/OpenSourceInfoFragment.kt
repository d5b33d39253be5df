/*
 * Shows a scrollable list of open-source entries parsed from a raw JSON resource, drawn with
 * Jetpack Compose inside a Fragment. onCreateView builds a ComposeView whose content wraps the
 * list in a theme that swaps in a ColorManager surface color, then renders one card per entry.
 * Each card shows the entry name in bold and hands the license text to LinkText, which turns a
 * trailing parenthesized http(s) URL into a tappable span. Tapping that span starts WebActivity
 * with the URL and plays a slide transition. Header, body and link colors are chosen from the
 * ColorManager mode each time they are read.
 */
package com.Renrivo.android.slitte.fragments.preference

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.fragments.preference.data.OpenSourceInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OpenSourceInfoFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = OpenSourceInfoFragment()
    }

    /**
     * Picks the dark or light grey color resource by ColorManager mode; requireContext throws if
     * the fragment is not attached.
     */
    @Composable
    fun getBodyColor(): Color = if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK) Color(ContextCompat.getColor(this.requireContext(), R.color.settings_tint_grey_dark)) else Color(ContextCompat.getColor(this.requireContext(), R.color.settings_tint_grey_light))

    @Composable
    fun getHeaderColor(): Color = if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK) Color.White else Color.Black

    /**
     * In dark mode the link uses ColorManager's menu active icon color, otherwise the app's
     * default scheme color, both wrapped from an int into a Color.
     */
    @Composable
    fun getLinkColor(): Color = Color(if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK) ColorManager.getINSTANCE().getMenuActiveIcon() else SlitteApp.getDefaultColorSchemeColor())

    /**
     * Parsed only on first access and then cached; use closes the reader even when Gson throws,
     * and a lazy whose initializer throws runs again on the next access.
     */
    private val openSourceList by lazy {
        resources.openRawResource(R.raw.licenseinfo).reader().use {
            // The anonymous TypeToken subclass keeps the generic List<OpenSourceInfo> type at
            // runtime, so Gson builds OpenSourceInfo objects rather than untyped maps.
            val openSourceInfo = object : TypeToken<List<OpenSourceInfo>>() {}
            Gson().fromJson<List<OpenSourceInfo>>(it, openSourceInfo.getType())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = ComposeView(requireContext()).apply {

        setContent {

            OpenSourceInfoTheme {

                // An unreadable license resource leaves the list empty
                val openSourceList = try {
                    // This reads the fragment's lazy property, because the local val is not in
                    // scope inside its own initializer; the first parse happens here.
                    openSourceList
                } catch (ex: Exception) {
                    listOf()
                }
                // The colors are read here once and passed down, so every card shares the same
                // header and body color for this composition.
                OpenSourceInfoList(openSourceList, getHeaderColor(), getBodyColor())
            }
        }
    }

    @Composable
    fun OpenSourceInfoCard(openSourceInfo: OpenSourceInfo, headerColor: Color = getHeaderColor(), bodyColor: Color = getBodyColor()) {

        Surface(modifier = Modifier.fillMaxWidth()) {

            Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(21.dp, 0.dp)) {

                Text(
                        text = openSourceInfo.name,
                        color = headerColor,
                        fontSize = 17.dp.toSp(),
                        style = TextStyle(fontWeight = FontWeight.Bold))

                LinkText(
                        text = openSourceInfo.licenseInfo,
                        color = bodyColor,
                        fontSize = 17.dp.toSp(),
                        linkColor = getLinkColor())
            }
        }
    }

    @Composable
    fun OpenSourceInfoList(infos: List<OpenSourceInfo>, headerColor: Color = getHeaderColor(), bodyColor: Color = getBodyColor(),) {

        Surface {

            // Items are 16 dp apart, and each item also starts with an 8 dp spacer, so cards are
            // 24 dp apart.
            LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(space = 16.dp)) {

                items(
                        items = infos) {

                    Spacer(modifier = Modifier.height(8.dp))
                    OpenSourceInfoCard(it, headerColor, bodyColor)
                }
            }
        }
    }

    @Composable
    fun OpenSourceInfoTheme(
            content: @Composable () -> Unit) {

        // Only the surface color is replaced in a copy of the current colors, so both Surface
        // calls below paint the ColorManager background.
        MaterialTheme(
                colors =  MaterialTheme.colors.copy(surface = Color(ColorManager.getINSTANCE().getTappBackground())),
                content = content
        )
    }

    @Composable
    fun LinkText(
            text: String,
            color: Color = MaterialTheme.typography.body2.color,
            linkColor: Color = Color.Blue,
            fontSize: TextUnit = TextUnit.Unspecified) {

        val regex = "^(.+[(])(http[s]?://[\\S]+)([)])$".toRegex()
        when (val result = regex.find(text)) {
            // Text without a trailing parenthesized URL is shown plain, with no click handling.
            null -> {
                Text(
                        text = text,
                        color = color,
                        fontSize = fontSize
                )
            }
            else -> when (result.groupValues.size == 4) {
                false -> {
                    Text(
                            text = text,
                            color = color,
                            fontSize = fontSize
                    )
                }
                else -> {
                    val annotatedText = buildAnnotatedString {
                        withStyle(
                                style = SpanStyle(
                                        color = color,
                                        fontSize = fontSize
                                )
                        ) {
                            append(result.groupValues[1])
                        }

                        // The "licenseUrl" annotation spans only the URL characters between this
                        // push and the pop below, and it carries the URL as its value.
                        pushStringAnnotation(tag = "licenseUrl", annotation = result.groupValues[2])
                        withStyle(
                                style = SpanStyle(
                                        color = linkColor,
                                        fontSize = fontSize
                                )
                        ) {
                            append(result.groupValues[2])
                        }
                        pop()
                        withStyle(
                                style = SpanStyle(
                                        color = color,
                                        fontSize = fontSize
                                )
                        ) {
                            append(result.groupValues[3])
                        }
                    }

                    // onClick gets the tapped character offset. Only a tap on the URL span finds
                    // an annotation, so taps on the surrounding text do nothing.
                    ClickableText(
                            text = annotatedText,
                            style = LocalTextStyle.current.copy(lineHeight = 23.dp.toSp()),
                            onClick = { offset ->
                                annotatedText.getStringAnnotations(tag = "licenseUrl", start = offset, end = offset).firstOrNull()?.also { span ->
                                    val urlIntent = Intent(requireContext(), WebActivity::class.java)
                                    // The URL and an empty title are passed to WebActivity as
                                    // string extras.
                                    urlIntent.putExtra("INTENT_EXTRA_URL_EXTERN", span.item)
                                    urlIntent.putExtra("INTENT_EXTRA_TITLE", "")
                                    requireContext().startActivity(urlIntent)

                                    // The slide animation is applied right after startActivity, so
                                    // it replaces the default transition for this launch.
                                    requireActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                                }
                            }
                    )
                }
            }
        }
    }

    /**
     * Uses the current composition density; the inner toSp resolves to Density's Dp.toSp, which
     * divides out the font scale.
     */
    @Composable
    fun Dp.toSp() = with(LocalDensity.current) { toSp() }
}
