/*
 * Opens the PDF named by the first argument, prints the page count and each page's size and text,
 * renders the first page at its own size into first-page.png, then shows the document in a Swing
 * window. The same Document object feeds all three steps and stays open until the window closes,
 * when the window listener closes it.
 */
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.teamdev.jxdocument.Document;
import com.teamdev.jxdocument.Page;
import com.teamdev.jxdocument.SinglePagePresentation;

/**
 * Opens the PDF file given as the argument, prints its pages' sizes and text, writes the first
 * page to first-page.png and shows it in a window.
 */
public class ShowDocument {

    public static void main(String[] args) throws Exception {
        // A missing argument ends the program here with ArrayIndexOutOfBoundsException.
        final Document document = new Document(new File(args[0]));
        final List<Page> pages = document.getPages();
        System.out.println("Pages: " + document.getPageCount());
        for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
            final Dimension size = pages.get(pageIndex).getSize();
            // Pages are numbered from 1 in the output, so index 0 prints as Page 1.
            System.out.println("Page " + (pageIndex + 1) + ": " + size.width + " x " + size.height);
            System.out.println(pages.get(pageIndex).getText().getText());
        }

        // Assumes the document has at least one page.
        final Dimension firstSize = pages.get(0).getSize();
        final File imageFile = new File("first-page.png");
        // ImageIO.write takes a RenderedImage, hence the cast; an image of another class would
        // fail here with ClassCastException before anything is written.
        ImageIO.write((RenderedImage) pages.get(0).convertToImage(firstSize.width, firstSize.height),
                "png", imageFile);
        System.out.println("Wrote " + imageFile.getAbsolutePath());

        // Builds the window on the event dispatch thread, and invokeAndWait blocks main until run
        // returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                final SinglePagePresentation presentation = new SinglePagePresentation(document);
                final JFrame frame = new JFrame(args[0]);
                frame.add(presentation.getComponent());
                frame.setSize(600, 800);
                // Disposing on close is what makes windowClosed fire, so the document is closed
                // together with the window.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.setVisible(true);
                presentation.displayPage(0);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent event) {
                        document.close();
                    }
                });
            }
        });
    }

}
