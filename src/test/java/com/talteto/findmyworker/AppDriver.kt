/*
 * Test helper that starts MainActivity under Robolectric, records every Compose root view created
 * while it runs, and reads and acts on their semantics nodes. Time is advanced by hand: idle steps
 * the paused main looper and lays out the attached roots, and waitUntil polls a condition between
 * such steps until a wall-clock deadline. Lookups match text by substring and then climb to the
 * nearest ancestor with the wanted action; click, type and isEnabled all work this way. The
 * navigation controller is read by reflection from the root composition, so tests can check the
 * current route and navigate directly.
 */
package com.talteto.findmyworker

import android.os.Looper
import android.view.View
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavHostController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts MainActivity under Robolectric and drives Compose through its semantics tree (Compose's
 * ui-test library is not served here).
 */
@OptIn(ExperimentalComposeUiApi::class)
class AppDriver private constructor() {
    /**
     * Filled in creation order by the callback set in start. Closed dialogs stay in the list and
     * are skipped through isAttachedToWindow.
     */
    private val roots = mutableListOf<ViewRootForTest>()
    lateinit var activity: MainActivity
        private set

    companion object {
        fun start(): AppDriver = AppDriver().apply {
            // Must be set before the activity is built, or the activity's own root would be
            // missed. The callback is global, so a later start replaces it.
            ViewRootForTest.onViewCreatedCallback = { roots += it }
            // setup() brings the activity up to resumed and visible before the first idle.
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
        }

        /** Signs a Google user in through the stand-in and writes its profile, so splash routes past onboarding. */
        fun signUp(token: String, phone: String, role: String, name: String): String = runBlocking {
            // user!! throws if sign-in yields no user. The profile is written before the app
            // starts, so the app finds a document for this uid.
            val uid = FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await().user!!.uid
            FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(mapOf("uid" to uid, "phone" to phone, "role" to role, "name" to name)).await()
            uid
        }
    }

    /** Runs due main-looper tasks and a few frames; bounded, as open menus and spinners animate forever. */
    fun idle(frames: Int = 5) = repeat(frames) {
        // Each pass advances the looper 16 ms, so the default 5 passes cover 80 ms and run the
        // tasks falling due. The layout pass then applies pending recomposition and measurement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        roots.filter { (it.view as View).isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
    }

    /**
     * The timeout counts real time, not looper time.
     */
    fun waitUntil(timeoutMs: Long = 10_000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(1)
            // Checked before the deadline, so a condition that turns true on the last pass still
            // succeeds.
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what; on screen: ${texts()}")
            // The real sleep gives work on other threads time to post its results to the main
            // looper.
            Thread.sleep(5)
        }
    }

    fun waitFor(text: String, timeoutMs: Long = 10_000) = waitUntil(timeoutMs, "\"$text\"") { has(text) }

    /** Nodes of the attached Compose roots, the newest window (a dialog, a menu) first. */
    fun nodes(): List<SemanticsNode> = roots.filter { (it.view as View).isAttachedToWindow }.reversed()
        .flatMap { flatten(it.semanticsOwner.rootSemanticsNode) }

    /**
     * Pre-order: a parent comes before its children, so earlier matches in find and unlabelled are
     * higher in the tree or earlier siblings.
     */
    private fun flatten(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { flatten(it) }

    /**
     * Joins a node's texts, content descriptions and the current value of an editable field, so a
     * text field can be found by its label or by its content.
     */
    private fun textsOf(n: SemanticsNode): List<String> = with(n.config) {
        (getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text)
    }

    fun texts(): List<String> = nodes().flatMap { textsOf(it) }

    /**
     * Substring match: has("Jobs") is also true for "कामे / Jobs".
     */
    fun has(text: String) = nodes().any { n -> textsOf(n).any { it.contains(text) } }

    private fun find(text: String, index: Int, pick: (SemanticsNode) -> Boolean): SemanticsNode {
        // Each text match climbs to itself or its nearest ancestor that passes pick. distinctBy
        // drops repeats when several matching texts share one ancestor, and index counts the
        // remaining targets in node order.
        val found = nodes().filter { n -> textsOf(n).any { it.contains(text) } }
            .mapNotNull { n -> generateSequence(n) { it.parent }.firstOrNull(pick) }.distinctBy { it.id }
        return found.getOrNull(index) ?: error("No node for \"$text\" [$index]; on screen: ${texts()}")
    }

    private fun clickable(text: String, index: Int) =
        find(text, index) { it.config.getOrNull(SemanticsActions.OnClick) != null }

    fun click(text: String, index: Int = 0) {
        // action!! throws if the node's click action is null.
        clickable(text, index).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The index-th clickable node with no text of its own (a photo tile). */
    fun unlabelled(index: Int) = nodes().filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && textsOf(n).isEmpty() }[index]

    /**
     * The index counts only clickable nodes with no text at all, across every attached root,
     * newest first; an index that is too large throws.
     */
    fun clickUnlabelled(index: Int) {
        unlabelled(index).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * True unless the nearest clickable node holding the text carries the Disabled property.
     */
    fun isEnabled(text: String) = !clickable(text, 0).config.contains(SemanticsProperties.Disabled)

    /**
     * SetText replaces the whole value, and the label may be either the field's label or its
     * current content.
     */
    fun type(label: String, value: String, index: Int = 0) {
        find(label, index) { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** The app's NavHostController, found among the values remembered by the root composition. */
    val navController: NavHostController by lazy {
        // Reads the composition stored on the first recorded root, the activity's own. Because the
        // property is lazy, it is resolved on first use and then kept.
        val composition = roots.first().view.getTag(androidx.compose.ui.R.id.wrapped_composition_tag)
        val original = field(composition!!, "original")!!
        val slots = field(field(original, "slotTable")!!, "slots") as Array<*>
        // A slot counts if it is a NavHostController itself or, for androidx classes only, holds
        // one in a declared field one level down.
        slots.firstNotNullOfOrNull { s ->
            s as? NavHostController ?: s?.javaClass?.takeIf { it.name.startsWith("androidx.") }?.declaredFields
                ?.firstNotNullOfOrNull { f -> f.isAccessible = true; f.get(s) as? NavHostController }
        } ?: error("NavHostController not found")
    }

    /**
     * Walks the class and its superclasses to find the first field with this name; returns null
     * when none has it.
     */
    private fun field(o: Any, name: String): Any? = generateSequence(o.javaClass as Class<*>?) { it.superclass }
        .firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } }
        ?.let { it.isAccessible = true; it.get(o) }

    /**
     * The route pattern, not the filled-in path: a worker detail screen reports
     * worker_detail/{workerUid}.
     */
    val route: String? get() = navController.currentDestination?.route

    fun navigate(route: String) {
        navController.navigate(route)
        idle()
    }
}
