/*
 * Shows a modal About box owned by the given frame, with the AboutPanel in the center and an OK
 * button below it. The title joins "About" with the application name from the resource bundle.
 * Both OK and the window's close button hide and dispose the dialog, so a closed instance is not
 * meant to be shown again.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AboutDialog extends JDialog {
    
    private String title = "About";
    private JPanel btnPanel = new JPanel();
    private JButton okButton = new JButton();

    /**
     * Instantiates a new AboutDialog object.
     */
    public AboutDialog(Frame parent) {
        super(parent, true);
        initGUI();
    }
    
    private void initGUI() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        
        AboutPanel panel = new AboutPanel();
        
        mainPanel.add(panel, BorderLayout.CENTER);
        setContentPane(mainPanel);
        
        btnPanel.setLayout(new FlowLayout());
 
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
 
        btnPanel.add(okButton);
        // getContentPane returns mainPanel here only because setContentPane ran first, so the
        // button row lands in its BorderLayout south slot.
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        
        title = title + " " + RB.getStringResource("DataDefExplorer.ApplicationName.txt");
        setTitle(title);
        setResizable(false);
        pack();
        centerWindow();
    }
    
    /**
     * Fixes the size at 400 by 160 after pack, discarding the packed size, then centers; on a 1920
     * by 1080 screen the origin is (760, 460).
     */
    private void centerWindow() {
        setSize(400, 160);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int w = this.getSize().width;
        int h = this.getSize().height;
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2;
        this.setLocation(x, y);
    }
    
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

}
