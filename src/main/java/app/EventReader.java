package app;

/**
 * <p>イベントをシーケンサーから読み出す。
 */
public interface EventReader {

    /**
     * コンポジション名を取得する。
     *
     * @return コンポジション名。
     */
    public abstract String getName();

    /**
     * バーの数を戻す。
     */
    public abstract int getBarCount();

    /**
     * 1バーの長さを戻す。
     */
    public abstract int getBarLength();

    /**
     * <p>タイムベースを戻す（1拍を分割する数）。
     */
    public abstract int getDivision();

    /**
     * テンポを戻す。
     *
     * @return テンポ。
     */
    public abstract int getTempo();

    /**
     * <p>拍子記号の分子を戻す。
     */
    public abstract int getNom();

    /**
     * <p>拍子記号の分母を戻す。
     */
    public abstract int getDenom();

    /**
     * 最初のイベントを戻す。
     *
     * @param evt イベントを格納するEvent構造体。
     * @return イベントが存在する場合はtrueが戻る。
     */
    public abstract boolean first(Event evt) throws Exception;

    /**
     * 次のイベントを戻す。
     *
     * @param evt 前の要求で戻されたEvent構造体。
     * @return 次のイベントが存在する場合はtrueが戻る。
     */
    public abstract boolean next(Event evt) throws Exception;
}
