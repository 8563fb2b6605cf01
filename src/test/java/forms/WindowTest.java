/*
 * Starts the JavaFX toolkit and runs Main.start on the FX thread. It checks the title, a fixed
 * 600×400 scene, and that nine .button nodes each have an action handler. It then loads
 * sample.fxml on its own to check field injection into the controller. Failures are passed back
 * through a CompletableFuture, because assertions thrown on the FX thread would not reach the test
 * thread.
 */
package forms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class WindowTest {

    @Test
    void windowHasItsTitleSizeAndAWiredButtonForEachAction() throws Exception {
        // Platform.startup throws IllegalStateException if the toolkit is already running, so this
        // test assumes it is the first to start JavaFX in the JVM.
        Platform.startup(() -> {
        });
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                Stage stage = new Stage();
                new Main().start(stage);
                assertEquals("wowsuchcrypto", stage.getTitle());
                assertFalse(stage.isResizable());
                assertEquals(600, stage.getScene().getWidth());
                assertEquals(400, stage.getScene().getHeight());
                Set<Node> buttons = stage.getScene().getRoot().lookupAll(".button");
                assertEquals(9, buttons.size());
                for (Node button : buttons)
                    assertNotNull(((Button) button).getOnAction());
                stage.close();

                FXMLLoader loader = new FXMLLoader(Main.class.getResource("sample.fxml"));
                loader.load();
                // A non-null field shows that the FXML element's fx:id was injected into the
                // controller.
                assertNotNull(((Controller) loader.getController()).generateKeysButton);
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        // Waits at most 60 seconds. A failure surfaces as an ExecutionException, and a hang
        // surfaces as a TimeoutException.
        done.get(60, TimeUnit.SECONDS);
    }
}
