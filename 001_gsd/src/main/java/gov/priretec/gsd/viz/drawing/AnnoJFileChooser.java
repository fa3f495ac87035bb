package gov.priretec.gsd.viz.drawing;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser of the drawing layer, shown on the Swing thread while the
 * layer keeps the SWT event loop running until {@link #getReturnValue()}
 * tells that the user has answered.
 */
public class AnnoJFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    private volatile int returnValue = ERROR_OPTION;

    /**
     * Constructor.
     * 
     * @param frame
     *            Frame the chooser is shown over.
     * @param title
     *            Title of the dialog.
     * @param filterExtensions
     *            Extension of each filter, e.g. "*.gif".
     * @param filterNames
     *            Name of each filter.
     * @param defaultFilterName
     *            Name of the filter chosen at first, or null for all files.
     * @param file
     *            Folder to start in, or file chosen at first.
     */
    public AnnoJFileChooser(Frame frame, String title,
            String[] filterExtensions, String[] filterNames,
            String defaultFilterName, File file) {
        setDialogTitle(title);
        for (int j = 0; j < filterExtensions.length; j++) {
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    filterNames[j], filterExtensions[j].substring(filterExtensions[j]
                            .lastIndexOf('.') + 1));
            addChoosableFileFilter(filter);
            if (filterNames[j].equals(defaultFilterName)) {
                setFileFilter(filter);
            }
        }
        if (defaultFilterName == null) {
            setFileFilter(getAcceptAllFileFilter());
        }
        if (file.isDirectory()) {
            setCurrentDirectory(file);
        } else {
            setSelectedFile(file);
        }
    }

    /**
     * Show the dialog; once it is closed, the answer (approve, else cancel) is
     * the return value.
     */
    @Override
    public int showDialog(Component parent, String approveButtonText) {
        int result = ERROR_OPTION;
        try {
            result = super.showDialog(parent, approveButtonText);
            return result;
        } finally {
            returnValue = (result == APPROVE_OPTION ? APPROVE_OPTION
                    : CANCEL_OPTION);
        }
    }

    /**
     * @return {@link JFileChooser#ERROR_OPTION} while the dialog is open,
     *         then {@link JFileChooser#APPROVE_OPTION} or
     *         {@link JFileChooser#CANCEL_OPTION}.
     */
    public int getReturnValue() {
        return returnValue;
    }
}
