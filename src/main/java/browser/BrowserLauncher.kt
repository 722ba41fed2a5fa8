package browser

/**
 * An activity that can open a web page in the browser (a Custom Tab), for example the third-party
 * login page of the sign-up flow.
 */
interface BrowserLauncher {
    fun launchBrowser(url: String)
}
