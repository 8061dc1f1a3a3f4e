/*
 * Provides a workbench view that acts as an interactive console for one server. A line typed into
 * the input field is echoed in green in the read-only log and sent through
 * SendConsoleToServerCommand, and text passed to appendServerText is added in red. The server
 * comes from setInput, or after a restart from init, which rebuilds it from the hex-encoded
 * serialized form that saveState wrote. Once the widgets exist, createPartControl applies a server
 * restored that way, which also sets the part name.
 */
package de.telrolia.anothertorrent.gui.views;

import de.telrolia.anothertorrent.core.AnotherTorrentCore;
import de.telrolia.anothertorrent.core.servers.Server;
import de.telrolia.anothertorrent.gui.commands.SendConsoleToServerCommand;
import de.telrolia.anothertorrent.gui.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;

public class ConsoleView extends ViewPart {
   public final static String ID = "de.telrolia.anothertorrent.gui.views.ConsoleView";
   private static final String STATE_SERVER = "STATE_SERVER";
   private Composite mainComp = null;
   private StyledText txtServer = null;
   private Text txtUser = null;
   private Server server;
   private Button clearCmd = null;
   /**
    * The anonymous key listener uses this field to pass the view as the trigger of the command's
    * ExecutionEvent.
    */
   private ConsoleView me = null;
   
   public ConsoleView() {
      super();
      me = this;
   }
   
   /**
    * The server must not be null, because its name is read for the part title.
    */
   public void setInput(Server server) {
      this.server = server;
      setPartName("XmlRPC Console: " + this.server.getName());
   }
   
   /**
    * Serializes the whole server with Java object serialization and stores the bytes as a hex
    * string under STATE_SERVER. If an IOException occurs, it is printed and the key is left unset.
    */
   public void saveState(IMemento memento) {
      super.saveState(memento);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      ObjectOutputStream oOut = null;
      
      try {
         oOut = new ObjectOutputStream(os);
         oOut.writeObject(server);
         oOut.flush();
         memento.putString(STATE_SERVER, Util.convertBytesToHex(os.toByteArray()));
         
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            oOut.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      
   }
   
   /**
    * Decodes what saveState wrote, from hex to bytes to a Server. A null memento or a missing key
    * leaves the server unset, and I/O or class-loading errors are only printed.
    */
   public void init(IViewSite site, IMemento memento) throws PartInitException {
      super.init(site, memento);
      if(memento == null) {
         return;
      }
      String state = memento.getString(STATE_SERVER);
      
      if(state != null) {
         try {
            byte[] bstate = Util.convertHexStringToBytes(state);
            ByteArrayInputStream is = new ByteArrayInputStream(bstate);
            ObjectInputStream ois = new ObjectInputStream(is);
            Server srv = (Server)ois.readObject();
            // Only the name of the stored server is used; the live instance is looked up from the
            // server manager so the view shares it. A view saved without a server stays without.
            if(srv != null)
               server = AnotherTorrentCore.getDefault().getServerManager().getServerByName(srv.getName());
         } catch (IOException e) {
            e.printStackTrace();
         } catch (ClassNotFoundException e) {
            e.printStackTrace();
         }
         
      }
   }

   public void createPartControl(Composite parent) {
      parent.setLayout( new FillLayout());
      mainComp = new Composite(parent,SWT.NONE);
      mainComp.setLayout(new GridLayout(2,false));
      
      // The log spans both grid columns and three rows and takes all spare space. The input field
      // and the Clear Log button share the row below it.
      GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true,2,3);
      txtServer = new StyledText(mainComp,SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
      txtServer.setEnabled(true);
      txtServer.setLayoutData(gd);
      
      gd = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
      txtUser = new Text(mainComp,SWT.BORDER);
      txtUser.setLayoutData(gd);
      txtUser.setEditable(true);
      txtUser.setEnabled(true);
      txtUser.setBackground(new Color(Display.getDefault(), 200,200,200));
      txtUser.setText("system.listMethods");
      txtUser.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
	            // Only Enter, on the main keyboard or the keypad, sends the line; blank input is
	            // cleared and nothing is sent. The server must be set by this point, because its
	            // name goes into the command parameters.
	            if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
	               if(txtUser.getText().trim().length() > 0) {
	                  ICommandService scmd = getSite().getService(ICommandService.class);
	                  Command cmd = scmd.getCommand(SendConsoleToServerCommand.ID);
	                  Map<String, String> params = new HashMap<String, String>();
	                  params.put(SendConsoleToServerCommand.P_COMMAND, txtUser.getText());
	                  params.put(SendConsoleToServerCommand.P_SERVER, server.getName());
	                  
	                  try {
	                     // The command gets the typed text and the server name as parameters, with
	                     // this view as the trigger.
	                     ExecutionEvent event = new ExecutionEvent(null, params, me, null);
	                     StyleRange myStyle = new StyleRange();
	                     myStyle.foreground = new Color(Display.getDefault(), 0, 150, 0);
	                     // The style starts at the old end of the log and covers only the trimmed
	                     // command, so the newline stays unstyled. For example, with a
	                     // 10-character log and "foo", characters 10 to 12 turn green.
	                     myStyle.start = txtServer.getText().length();
	                     myStyle.length = txtUser.getText().trim().length();
	                     txtServer.append(txtUser.getText().trim()+"\n");
	                     txtServer.setStyleRange(myStyle);
	                     // The input is cleared and the echo written before the command runs, so
	                     // the echo stays even if execution throws; any exception is only printed.
	                     txtUser.setText("");
	                     
	                     cmd.executeWithChecks(event);
	                  } catch (Exception e1) {
	                     e1.printStackTrace();
	                  }
	               } else {
	                  txtUser.setText("");
	               }
	            }
	         }
      });
      
      clearCmd = new Button(mainComp,SWT.PUSH);
      clearCmd.setText("Clear Log");
      clearCmd.addSelectionListener(new SelectionListener() {

         public void widgetDefaultSelected(SelectionEvent e) {}

         public void widgetSelected(SelectionEvent e) {
            txtServer.setText("");
            // Resetting styles over the whole (now empty) text drops the colours of earlier entries.
            StyleRange clearStyle = new StyleRange();
            clearStyle.start = 0;
            clearStyle.length = txtServer.getCharCount();
            txtServer.setStyleRange(clearStyle);
         }});
      
      
      if (server != null)
         setInput(server);
   }

   public void setFocus() {
      txtUser.setFocus();
   }
   
   /**
    * Adds text as a new red line. As with the echo, the range starts at the old end of the log and
    * leaves out the newline. The method touches SWT widgets, so it must run on the display thread
    * and only after createPartControl has built the log.
    */
   public void appendServerText(String text) {
      StyleRange serverStyle = new StyleRange();
      serverStyle.foreground = new Color(Display.getDefault(), 150, 0, 0);
      serverStyle.start = txtServer.getText().length();
      serverStyle.length = text.length();
      txtServer.append(text+"\n");
      txtServer.setStyleRange(serverStyle);
   }
}
