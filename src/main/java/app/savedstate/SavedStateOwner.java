package app.savedstate;

import androidx.lifecycle.t;

/**
 * Интерфейс владельца компонента сохранения состояния.
 */
public interface SavedStateOwner extends t {

    /**
     * Возвращает {@link SavedStateRegistry}, привязанный к данному владельцу.
     *
     * @return {@link SavedStateRegistry}
     */
    SavedStateRegistry getSavedStateRegistry();
}
