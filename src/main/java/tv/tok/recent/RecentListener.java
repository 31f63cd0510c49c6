package tv.tok.recent;

import java.util.List;

/**
 * Observador para la lista de recientes.
 */
public interface RecentListener {
    /**
     * Llamado al registrar el listener, con los items actuales.
     * @param items Items cargados
     */
    void onListLoaded(List<RecentItem> items);

    /**
     * Llamado al añadir un item o moverlo al principio de la lista.
     * @param item Item añadido
     */
    void onItemAdded(RecentItem item);

    /**
     * Llamado al añadir un item al final de la lista, al cargarla o completarla con amigos.
     * @param item Item añadido
     */
    void onItemRemoved(RecentItem item);

    /**
     * Llamado al quitar algún item de la lista.
     * @param item Item quitado
     */
    void onItemUpdated(RecentItem item);
}
