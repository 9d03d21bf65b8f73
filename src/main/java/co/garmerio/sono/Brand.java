/*
 * Builds the shared screen frame: a dark footer with three centered lines, and a root layout that
 * places the content above that footer. Also shows a fixed about dialog. screen replaces the
 * activity's whole content view, so it should be given the complete content view.
 */
package co.garmerio.sono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Brand {
  static LinearLayout footer(Context context) {
    LinearLayout box = new LinearLayout(context); box.setOrientation(LinearLayout.VERTICAL);
    // setPadding takes raw pixels, so the spacing does not scale with screen density.
    box.setPadding(16, 10, 16, 14); box.setBackgroundColor(0xFF0B1730);
    Typeface regular, bold;
    // If either bundled font fails to load, both fall back to system sans-serif faces, so the two
    // styles stay a matching pair.
    try {
      regular = Typeface.createFromAsset(context.getAssets(), "fonts/CenturyGothic.ttf");
      bold = Typeface.createFromAsset(context.getAssets(), "fonts/CenturyGothic-Bold.ttf");
    } catch (Exception error) {
      regular = Typeface.create("sans-serif-light", Typeface.NORMAL);
      bold = Typeface.create("sans-serif", Typeface.BOLD);
    }
    String[] lines = {"NORTE LABS", "Somos parte de CONSORCIO NORTE", "Derechos reservados"};
    for (int index = 0; index < lines.length; index++) {
      // Index 0 is the heading: it is bold, lighter in color and 12sp, while the other lines are
      // 10sp.
      TextView label = new TextView(context); label.setText(lines[index]); label.setTypeface(index == 0 ? bold : regular);
      label.setTextColor(index == 0 ? 0xFFF1F6FA : 0xFFA2B7C8); label.setTextSize(index == 0 ? 12 : 10); label.setGravity(Gravity.CENTER);
      box.addView(label);
    }
    return box;
  }
  static void screen(Activity activity, View content) {
    // A height of 0 with weight 1 gives the content all the height the footer leaves over, which
    // keeps the footer at the bottom.
    LinearLayout root = new LinearLayout(activity); root.setOrientation(LinearLayout.VERTICAL); root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1)); root.addView(footer(activity)); activity.setContentView(root);
  }
  /**
   * The "Cerrar" button has a null listener, so tapping it only closes the dialog.
   */
  static void about(Activity activity) { new AlertDialog.Builder(activity).setTitle("Acerca de SONO NORTE").setMessage("SONO NORTE\nVersión 58.22.1\n\nNORTE LABS\nSomos parte de CONSORCIO NORTE\nDerechos reservados\n\nhttps://apps.example\n\nConsulta de avisos bancarios y altavoz. Un aviso no confirma saldo bancario.").setPositiveButton("Cerrar", null).show(); }
}
