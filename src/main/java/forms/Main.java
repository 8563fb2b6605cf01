/*
 * Starts the JavaFX application, loading sample.fxml beside this class into a fixed 600 by 400
 * window that exits the platform when closed.
 */
package forms;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

	@Override
	public void start(Stage primaryStage) throws Exception {
		Parent root = FXMLLoader.load(getClass().getResource("sample.fxml"));
		primaryStage.setTitle("wowsuchcrypto");
		primaryStage.setScene(new Scene(root, 600, 400));
		primaryStage.setResizable(false);
		primaryStage.setOnCloseRequest(event -> Platform.exit());
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
