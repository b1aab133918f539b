/*
 * SQL term for one flag value of CentauriHelper.buildFlagQuery.
 */
package centauri

object SqlXorQuery {
    @JvmStatic
    fun extractKeyF(flag: Int): CharSequence = "flag = $flag"
}
