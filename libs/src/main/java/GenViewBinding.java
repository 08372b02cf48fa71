import android.databinding.tool.store.LayoutFileParser;
import android.databinding.tool.store.ResourceBundle;
import android.databinding.tool.util.RelativizableFile;
import android.databinding.tool.writer.BaseLayoutModel;
import android.databinding.tool.writer.ViewBinderGenerateJavaKt;
import android.databinding.tool.writer.ViewBinderKt;
import java.io.File;
import java.util.List;

/**
 * GenViewBinding <appPackage> <res dir> <out dir>: ViewBinding classes for res/layout*\/*.xml, via AGP's own generator
 * (androidx.databinding:databinding-compiler-common). Run by android.sh in the app's generate-sources; compiled in
 * this module because the generator is a provided dependency here.
 */
public class GenViewBinding {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        File res = new File(args[1]).getAbsoluteFile(), out = new File(args[2]), stripped = new File(args[2] + "-stripped");
        // All layouts go into one bundle first: an <include> takes its binding class from the included layout.
        ResourceBundle bundle = new ResourceBundle(pkg, true);
        for (File dir : res.listFiles((d, n) -> n.startsWith("layout"))) {
            for (File xml : dir.listFiles((d, n) -> n.endsWith(".xml"))) {
                File strippedOut = new File(stripped, dir.getName() + "/" + xml.getName());
                strippedOut.getParentFile().mkdirs();
                ResourceBundle.LayoutFileBundle b = LayoutFileParser.parseXml(
                    RelativizableFile.fromAbsoluteFile(xml, res), strippedOut, pkg, f -> f, true, false);
                if (b != null) bundle.addLayoutBundle(b, true);
            }
        }
        bundle.validateAndRegisterErrors();
        for (List<ResourceBundle.LayoutFileBundle> layouts : bundle.getAllLayoutBundles().values()) {
            BaseLayoutModel model = new BaseLayoutModel(layouts, (p, r) -> pkg); // R lives in the app package
            ViewBinderGenerateJavaKt.toJavaFile(ViewBinderKt.toViewBinder(model), false).writeTo(out);
        }
    }
}
