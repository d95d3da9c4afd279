/*
 * One answer of the portal's update endpoint: the newest version, its APK address and sha256, and
 * whether the update is announced to users.
 */
package app.query;

public final class UpdateInfo {
    public final String latestVersion;
    public final String apkUrl;
    public final String sha256;
    public final boolean announceActive;

    public UpdateInfo(String latestVersion, String apkUrl, String sha256, boolean announceActive) {
        this.latestVersion = latestVersion;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.announceActive = announceActive;
    }
}
