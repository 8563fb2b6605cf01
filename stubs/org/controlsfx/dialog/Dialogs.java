// Замена (stand-in) класса Dialogs из ControlsFX 8: тот требует внутренних классов JavaFX 8
// и не работает на JavaFX 11 и новее. Здесь только то, что вызывает forms.Controller;
// окно сообщения показывает javafx.scene.control.Alert.
package org.controlsfx.dialog;

import javafx.scene.control.Alert;
import javafx.stage.Window;

public class Dialogs {
    private Window owner;
    private String title, masthead, message;

    public static Dialogs create() {
        return new Dialogs();
    }

    public Dialogs owner(Window owner) {
        this.owner = owner;
        return this;
    }

    public Dialogs title(String title) {
        this.title = title;
        return this;
    }

    public Dialogs masthead(String masthead) {
        this.masthead = masthead;
        return this;
    }

    public Dialogs message(String message) {
        this.message = message;
        return this;
    }

    public void showInformation() {
        show(Alert.AlertType.INFORMATION);
    }

    public void showError() {
        show(Alert.AlertType.ERROR);
    }

    private void show(Alert.AlertType type) {
        Alert alert = new Alert(type);
        alert.initOwner(owner);
        alert.setTitle(title);
        alert.setHeaderText(masthead);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
