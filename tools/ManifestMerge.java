/*
 * Merges library manifests into an app manifest through the DOM. The app's application components
 * are indexed by tag and android:name; each library's components are then imported into the app
 * document and either appended or joined into the element with the same key. Joined elements are
 * cleaned once more at the end, and the app document is written to the output path. The first
 * argument is read, the second written and all later ones are libraries, taken in order, so the
 * first declaration seen keeps its attribute values.
 */
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds the components that libraries declare in their AndroidManifest.xml to the app's manifest, as
 * Android's manifest merger does in an app build: Firebase's ComponentDiscoveryService and
 * FirebaseInitProvider, androidx.startup's InitializationProvider, ... One element per
 * android:name (the meta-data of same-named elements are joined), "${applicationId}" becomes the
 * app's package, tools: attributes are dropped and tools:node="remove" elements are left out.
 *
 * <pre>java tools/ManifestMerge.java &lt;app manifest&gt; &lt;out&gt; &lt;library manifest&gt;...</pre>
 */
public class ManifestMerge {
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String TOOLS = "http://schemas.android.com/tools";
  static final String[] COMPONENTS = {"activity", "activity-alias", "service", "receiver", "provider", "meta-data"};

  public static void main(String[] args) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // The lookups by the ANDROID and TOOLS URIs below depend on namespaces being resolved while
    // parsing.
    f.setNamespaceAware(true);
    Document app = f.newDocumentBuilder().parse(new File(args[0]));
    // Fills in ${applicationId}; an empty string when the app manifest has no package attribute.
    String pkg = app.getDocumentElement().getAttribute("package");
    Element application = (Element) app.getElementsByTagName("application").item(0);
    Map<String, Element> byName = new LinkedHashMap<>();
    // Seeds the index with the app's own components, so a library declaring the same component is
    // joined into the app's element rather than added twice.
    for (Element e : components(application)) byName.put(key(e), e);
    java.util.Set<Element> merged = new java.util.LinkedHashSet<>();
    for (int i = 2; i < args.length; i++) {
      Document lib = f.newDocumentBuilder().parse(new File(args[i]));
      NodeList apps = lib.getElementsByTagName("application");
      // A library manifest without an application element declares no components and is skipped.
      if (apps.getLength() == 0) continue;
      String libPkg = lib.getDocumentElement().getAttribute("package");
      for (Element e : components((Element) apps.item(0))) {
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) continue;
        // importNode makes a deep copy owned by the app document; a node of the library document
        // could not be appended there.
        Element copy = (Element) app.importNode(e, true);
        String name = copy.getAttributeNS(ANDROID, "name");
        // A relative name is resolved against the library's package, not the app's: ".Foo" in a
        // library whose package is "com.lib" becomes "com.lib.Foo".
        if (name.startsWith(".")) copy.setAttributeNS(ANDROID, "android:name", libPkg + name);
        // Cleaned before the lookup so that the key carries the filled-in package.
        clean(copy, pkg);
        Element existing = byName.get(key(copy));
        if (existing == null) {
          application.appendChild(copy);
          byName.put(key(copy), copy);
        } else {
          // same component declared twice: join their attributes and meta-data
          merged.add(existing);
          // The existing element keeps its own values; only attributes it lacks are taken from the
          // copy.
          NamedNodeMap attrs = copy.getAttributes();
          for (int j = 0; j < attrs.getLength(); j++) {
            Attr a = (Attr) attrs.item(j);
            if (!existing.hasAttributeNS(a.getNamespaceURI(), a.getLocalName())) {
              existing.setAttributeNodeNS((Attr) a.cloneNode(true));
            }
          }
          // children returns a list, so appendChild moving m out of the copy does not disturb this
          // loop; a meta-data already present by android:name keeps the existing one.
          for (Element m : children(copy, "meta-data")) {
            boolean present = false;
            for (Element n : children(existing, "meta-data")) {
              present |= n.getAttributeNS(ANDROID, "name").equals(m.getAttributeNS(ANDROID, "name"));
            }
            if (!present) existing.appendChild(m);
          }
        }
      }
    }
    // Elements from the app manifest were never cleaned, so joined ones are cleaned here, each
    // once thanks to the set; meta-data marked tools:node="remove" go first, because clean would
    // drop that marker.
    for (Element e : merged) {
      for (Element m : children(e, "meta-data")) {
        if ("remove".equals(m.getAttributeNS(TOOLS, "node"))) e.removeChild(m);
      }
      clean(e, pkg);
    }
    // Every change is already in the app document, which is written out indented.
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(app), new StreamResult(new File(args[1])));
  }

  /**
   * For example "service com.google.firebase.components.ComponentDiscoveryService"; the same name
   * under two different tags gives two keys.
   */
  static String key(Element e) {
    return e.getTagName() + " " + e.getAttributeNS(ANDROID, "name");
  }

  /**
   * Only direct children of application, grouped in COMPONENTS order rather than document order.
   */
  static java.util.List<Element> components(Element application) {
    java.util.List<Element> out = new java.util.ArrayList<>();
    for (String tag : COMPONENTS) out.addAll(children(application, tag));
    return out;
  }

  /**
   * Direct children only, matched on the full tag name, so nested elements of the same tag are not
   * returned.
   */
  static java.util.List<Element> children(Element parent, String tag) {
    java.util.List<Element> out = new java.util.ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element) n).getTagName().equals(tag)) out.add((Element) n);
    }
    return out;
  }

  /** Drops tools: attributes and fills in ${applicationId}, through the whole element. */
  static void clean(Element e, String pkg) {
    NamedNodeMap attrs = e.getAttributes();
    // Backwards, because removing from the live attribute map shifts later indices; going forward
    // would skip the attribute after each removed one.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      // The xmlns:tools declaration belongs to the xmlns namespace, not TOOLS, so it is matched by
      // its name.
      if (TOOLS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) {
        e.removeAttributeNode(a);
      } else if (a.getValue().contains("${applicationId}")) {
        a.setValue(a.getValue().replace("${applicationId}", pkg));
      }
    }
    // Recurses so that nested meta-data and intent filters are cleaned too.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) clean((Element) n, pkg);
    }
  }
}
