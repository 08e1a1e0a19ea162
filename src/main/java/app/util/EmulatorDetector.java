/*
 * Runs device checks and returns a StatusHolder that names the first check that matched, together
 * with its numeric code. runChecks first resets the shared static codes, then runs up to three
 * layers in order: the installer, the Build properties, and the existence of listed files. It
 * stops at the first holder with a nonzero code. Markers and paths are kept as literals and passed
 * through HashUtils.reverse before use.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/*
 * Detects emulator environments and unexpected installers.
 */
public class EmulatorDetector {

    /**
     * These public statics are shared by all instances. Every runChecks call overwrites them with
     * the 19793–19802 range, so codes read before the first call differ from the codes it reports.
     */
    public static int productCode = 60001;
    public static int fingerprintCode = 60002;
    public static int mfgCode = 60003;
    public static int modelCode = 60004;
    public static int hwCode = 60005;
    public static int boardCode = 60006;
    public static int brandCode = 60007;
    public static int deviceCode = 60008;
    public static int fileCode = 60009;
    public static int installerCode = 60010;


    /**
     * Tests the Build fields in a fixed order: product, fingerprint, manufacturer, model,
     * hardware, board, brand, device. Only the first match is recorded. Null fields are skipped,
     * and if nothing matches, the fresh holder is returned unchanged.
     */
    private StatusHolder checkBuildProperties() {
        StatusHolder sh = new StatusHolder();

        String product = Build.PRODUCT;
        if (product != null) {
            String productMarker1 = HashUtils.reverse("xobv");
            String productMarker2 = HashUtils.reverse("kds");
            String productMarker3 = HashUtils.reverse("xon");

            if (product.contains(productMarker1) ||
                    product.contains(productMarker2) ||
                    product.contains(productMarker3)
            ) {
                sh.setValues("Build_product", productCode);
                return sh;
            }
        }

        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            String fingerprintSuffix1 = HashUtils.reverse("syek-tset");
            String fingerprintSuffix2 = HashUtils.reverse("syek-ved");
            String fingerprintMarker = HashUtils.reverse("cireneg");

            if (fingerprint.endsWith(fingerprintSuffix1) ||
                    fingerprint.endsWith(fingerprintSuffix2) ||
                    fingerprint.contains(fingerprintMarker)
            ) {
                sh.setValues("Build_fingerprint", fingerprintCode);
                return sh;
            }
        }

        String mfg = Build.MANUFACTURER;
        if (mfg != null) {
            // The manufacturer must match exactly. The other fields are tested with contains or
            // endsWith.
            if (mfg.equals(HashUtils.reverse("noitomyneG"))) {
                sh.setValues("Build_mfg", mfgCode);
                return sh;
            }
        }

        String model = Build.MODEL;
        if (model != null) {
            String modelMarker1 = HashUtils.reverse("kds_elgoog");
            String modelMarker2 = HashUtils.reverse("x4diord");
            String modelMarker3 = HashUtils.reverse("rotalumE");
            String modelMarker4 = HashUtils.reverse("diordnA");

            if (model.contains(modelMarker1) ||
                    model.toLowerCase().contains(modelMarker2) ||
                    model.contains(modelMarker3) ||
                    model.contains(modelMarker4)
            ) {
                sh.setValues("Build_model", modelCode);
                return sh;
            }
        }

        String hw = Build.HARDWARE;
        if (hw != null) {
            String hwMarker1 = HashUtils.reverse("hsifdlog");
            String hwMarker2 = HashUtils.reverse("68xobv");
            String hwMarker3 = HashUtils.reverse("xon");
            if (hw.contains(hwMarker1) ||
                    hw.contains(hwMarker2) ||
                    hw.toLowerCase().contains(hwMarker3)
            ) {
                sh.setValues("Build_hw", hwCode);
                return sh;
            }
        }

        String board = Build.BOARD;
        if (board != null) {
            String boardMarker = HashUtils.reverse("xon");
            if (board.contains(boardMarker)) {
                sh.setValues("Build_board", boardCode);
                return sh;
            }
        }

        String brand = Build.BRAND;
        if (brand != null) {
            String brandMarker = HashUtils.reverse("cireneg");
            if (brand.contains(brandMarker)) {
                sh.setValues("Build_brand", brandCode);
                return sh;
            }
        }

        String device = Build.DEVICE;
        if (device != null) {
            String deviceMarker = HashUtils.reverse("cireneg");
            if (device.contains(deviceMarker)) {
                sh.setValues("Build_device", deviceCode);
                return sh;
            }
        }
        return sh;
    }

    private StatusHolder checkSuspiciousFiles() {
        StatusHolder sh = new StatusHolder();

        String[] list = {
                "dyneg/tekcos/ved/",
                "dyneg_dnabesab/tekcos/ved/",
                "dumeq/tekcos/ved/",
                "epip_umeq/ved/",
                "cr.68x_diordna.dtneveu",
                "porp.68x",
                "cr.68x_MVtt.dtneveu",
                "cr.68x_MVtt.tini",
                "68x_MVtt.batsf",
                "68xobv.batsf",
                "cr.68xobv.tini",
                "cr.68xobv.dtneveu",
                "ydna.batsf",
                "cr.ydna.dtneveu",
                "xon.batsf",
                "cr.xon.tini",
                "cr.xon.dtneveu"
        };

        // The loop does not stop at a hit. Any later hit sets the same label and code again, so
        // one existing path is enough.
        for (int i = 0; i < list.length; i++) {
            String path = HashUtils.reverse(list[i]);
            if (new File(path).exists()) {
                sh.setValues("Build_file",fileCode);
            }
        }
        return sh;
    }


    private StatusHolder checkInstaller(Context context)
    {
        StatusHolder sh = new StatusHolder();
        PackageManager packageManager = context.getPackageManager();

        String installer;
        installer = packageManager.getInstallerPackageName(context.getPackageName());
        // A missing installer becomes the text "null", which lets compareTo run and then count as
        // a mismatch.
        if(installer == null) installer = "null";
        String s = HashUtils.reverse("gnidnev.diordna.moc");
        int compareResult = installer.compareTo(s);
        // Any installer name other than the expected one sets the installer code.
        if (compareResult!=0)
        {
            sh.setValues("Build_installer", installerCode);
        }
        return sh;
    }

    public StatusHolder runChecks(Context context, boolean b_check_installer)
    {
        productCode = 19793;
        fingerprintCode = 19794;
        mfgCode = 19795;
        modelCode = 19796;
        hwCode = 19797;
        boardCode = 19798;
        brandCode = 19799;
        deviceCode = 19800;
        fileCode = 19801;
        installerCode = 19802;


        // Used only as the result when every layer that runs leaves its code at zero.
        StatusHolder sh = new StatusHolder();


        // 1st layer
        if (!b_check_installer)
        {
            sh = checkInstaller(context);
            if (sh.getCode()!=0) return sh;
        }

        // 2nd layer
        sh = checkBuildProperties();
        if (sh.getCode()!=0) return sh;


        // 3rd layer
        sh = checkSuspiciousFiles();
        if (sh.getCode()!=0) return sh;

        return sh;
    }
}
