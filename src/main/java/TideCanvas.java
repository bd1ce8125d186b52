/*
 * Draws a tide gauge for one moment on a MIDP Canvas, and handles keypad input that moves that
 * moment or opens overlay boxes. paint always draws the tide view first through paintTide.
 * paintTide takes the time from tideTable, loads the day's events from ScheduleTable when the day
 * changes, and interpolates the water height in a straight line between the two events on either
 * side of the current minute. When screen holds a positive code, an overlay box is drawn over the
 * tide view and screen becomes -2, so the next paint draws the tide view alone. keyPressed changes
 * screen, the shift flags and the font and colour indexes, and starts or stops the refresher
 * thread through pause, resume and startAt, which share the stopped and liveClock flags.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class TideCanvas extends Canvas {
    Display display;
    /**
     * Runnable handed to each new Thread in resume and startAt; pause and destroy set its
     * stopRequested flag, and paintTide reads its suspended and tickEnabled flags.
     */
    RepaintTimer refresher;
    int width;
    int height;
    /**
     * Vertical anchor for the arrow, the level readout and the event rows, four pixels below the
     * middle of the screen.
     */
    int centerY;
    int centerX;
    /**
     * Level, in eventHeights units, that maps to the top of the screen in paintTide's water-line
     * formula: a level of 0 puts the line at the bottom and a level of chartScale puts it at y =
     * 0.
     */
    int chartScale = 25;
    /**
     * Day schedule returned by ScheduleTable; paintTide reads entries 2 to 9 as four time/height
     * string pairs and also compares entry 10 with entry 8.
     */
    String[] tideInfo;
    /**
     * Day number of the schedule now loaded; -1 makes the first paint load one.
     */
    int lastDay = -1;
    TideTable tideTable;
    /**
     * Overlay state: -1 means no box, 1 to 4 ask the next paint for a box (1 info, 2 install, 3
     * moons, 4 help), and -2 means the last paint drew one.
     */
    int screen = -1;
    /**
     * True when pause or startAt has run, or before the first resume; resume starts a refresher
     * thread only while this is true.
     */
    boolean stopped;
    /**
     * When true, each paint reloads the calendar from the system clock and the water is drawn from
     * the blue palette; when false the shifted time is kept and the green palette is used.
     */
    boolean liveClock = true;
    boolean testMode = false;
    /**
     * At most one of these three flags is set by a shift key, and paintTide draws that date or
     * time field in bold underlined type.
     */
    boolean dayShifted = false;
    boolean hourShifted = false;
    boolean minuteShifted = false;
    String[] weekdayNames = { "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado" };
    /**
     * Indexed by mainFontIndex and smallFontIndex, which keyPressed keeps in the range 0 to 2.
     */
    int[] fontSizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
    int mainFontIndex = 1;
    int smallFontIndex = 1;
    Image rockImage;
    Image arrowUpImage;
    Image arrowDownImage;
    /**
     * Row of greenColors or blueColors used for the water fill; key 3 cycles it 1, 2, 0, 1.
     */
    int colorScheme = 1;
    /**
     * Water colours for shifted time (green) and live time (blue), one RGB triple per colour
     * scheme.
     */
    int[][] greenColors = { { 110, 255, 108 }, { 88, 255, 80 }, { 0, 255, 0 } };
    int[][] blueColors = { { 110, 108, 255 }, { 88, 80, 255 }, { 0, 0, 255 } };

    /**
     * Screen size and centre are read only here, so later paints keep the size the canvas had at
     * construction.
     */
    public TideCanvas(Display d, MIDlet m) {
        display = d;
        testMode = false;
        width = getWidth();
        height = getHeight();
        centerY = height / 2 + 4;
        centerX = width / 2;
        tideTable = new TideTable();
        refresher = new RepaintTimer(this);
        // Starting as stopped lets the first resume or startAt start the refresher thread.
        stopped = true;
        try {
            // Each image is loaded in its own try block, so a failed load leaves only that field
            // null and the others still load.
            rockImage = Image.createImage("/pedras.png");
        } catch (IOException e) {
        }
        try {
            arrowUpImage = Image.createImage("/seta_cima.png");
        } catch (IOException e) {
        }
        try {
            arrowDownImage = Image.createImage("/seta_baixo.png");
        } catch (IOException e) {
        }
    }

    // exibe a tela de ativação
    private void paintActivation(Graphics g) {
        // define local e dimensões
        int ha = (height - 26);  // altura
        // The box is inset 8 pixels at each side and 13 at top and bottom, then moved down 2; for
        // example a height of 160 gives ha = 134 and ya = 2 + 13 = 15.
        int wa = (width - 16);  // largura
        int ya = (2 + (height - ha) / 2);  // posição vertical
        int xa = (width - wa) / 2;  // posição horizontal

        // desenha a borda
        g.setColor(0);
        // The black fill is drawn first, 2 pixels right and down, so it shows as a shadow behind
        // the coloured box drawn next.
        g.fillRect(xa + 2, ya + 2, wa + 1, ha + 1);
        g.setColor(255, 151, 140);
        g.fillRect(xa, ya, wa, ha);
        g.setColor(0, 0, 0);
        g.drawRect(xa, ya, wa, ha);

        // escreve a palavra cabeçalho em negrito
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
        Font f = g.getFont();
        // Centring subtracts half the text width from centerX, which matches the box centre
        // because the box is inset equally on both sides.
        g.drawString("ATIVAÇÃO", centerX - f.stringWidth("ATIVAÇÃO") / 2, 3 + ya, Graphics.TOP | Graphics.LEFT);

        // texto
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Você precisa ativar o", 4 + xa, 22 + ya, Graphics.TOP | Graphics.LEFT);
        g.drawString("Mares 2008. Pressione", 4 + xa, 33 + ya, Graphics.TOP | Graphics.LEFT);
        g.drawString("o comando ATIVAR.", 4 + xa, 44 + ya, Graphics.TOP | Graphics.LEFT);

        // dois endereços eletrônicos
        g.setColor(0, 0, 150);
        f = g.getFont();
        String eh1 = "tides-app@inbox.example";
        String eh2 = "www.tides-app.example";
        String eh3 = "";
        // Screens narrower than 144 pixels split the first string over two lines and move the
        // second to a third line; on wider screens the third line is empty.
        if (width < 144) {
            eh1 = "tides-app@";
            eh2 = "inbox.example";
            eh3 = "www.tides-app.example";
        }
        g.drawString(eh1, centerX - f.stringWidth(eh1) / 2, 55 + ya, Graphics.TOP | Graphics.LEFT);
        g.drawString(eh2, centerX - f.stringWidth(eh2) / 2, 66 + ya, Graphics.TOP | Graphics.LEFT);
        g.drawString(eh3, centerX - f.stringWidth(eh3) / 2, 78 + ya, Graphics.TOP | Graphics.LEFT);
    }

    // exibe a tela de ajuda
    private void paintHelp(Graphics g) {
        // define local e dimensões
        int hh = (height - 12);  // altura
        // Same inset-and-shadow layout as the activation box, with 6 pixels of margin on every
        // side.
        int wh = (width - 12);  // largura
        int yh = (0 + (height - hh) / 2);  // posição vertical
        int xh = (width - wh) / 2;  // posição horizontal

        // desenha a borda
        g.setColor(0);
        g.fillRect(xh + 2, yh + 2, wh + 1, hh + 1);
        g.setColor(226, 220, 222);
        g.fillRect(xh, yh, wh, hh);
        g.setColor(0, 0, 0);
        g.drawRect(xh, yh, wh, hh);

        // cabeçalho
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
        Font f = g.getFont();
        g.drawString("AJUDA - Teclas", centerX - f.stringWidth("AJUDA - Teclas") / 2, 2 + yh, Graphics.TOP | Graphics.LEFT);

        // Each entry's first four characters are its key label, such as "4,7:"; the rest is the
        // description.
        String[] aj = new String[8];
        aj[0] = "  1:Exibe esta ajuda";
        aj[1] = "  2:Exibe maré agora";
        aj[2] = "  3:Configura água";
        aj[3] = "4,7:Passa-Volta 1 dia";
        aj[4] = "5,8:Passa-Volta 1 hora";
        aj[5] = "6,9:Passa-Volta 1 minuto";
        aj[6] = "  0:Luas do mês";
        aj[7] = "*,#:Informativos";

        try {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(80, 0, 0);
            // Labels are right-aligned at one column in bold dark red, and rows are 10 pixels
            // apart, starting 16 pixels below the box top.
            g.drawString(aj[0].substring(0, 4), xh + 10 + 12, yh + 4 + 12, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[1].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 10, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[2].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 20, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[3].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 30, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[4].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 40, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[5].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 50, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[6].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 60, Graphics.TOP | Graphics.RIGHT);
            g.drawString(aj[7].substring(0, 4), xh + 10 + 12, yh + 4 + 12 + 70, Graphics.TOP | Graphics.RIGHT);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            // Descriptions start 2 pixels to the right of the label column, so label and text meet
            // there.
            g.drawString(aj[0].substring(4), xh + 12 + 12, yh + 4 + 12, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[1].substring(4), xh + 12 + 12, yh + 4 + 12 + 10, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[2].substring(4), xh + 12 + 12, yh + 4 + 12 + 20, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[3].substring(4), xh + 12 + 12, yh + 4 + 12 + 30, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[4].substring(4), xh + 12 + 12, yh + 4 + 12 + 40, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[5].substring(4), xh + 12 + 12, yh + 4 + 12 + 50, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[6].substring(4), xh + 12 + 12, yh + 4 + 12 + 60, Graphics.TOP | Graphics.LEFT);
            g.drawString(aj[7].substring(4), xh + 12 + 12, yh + 4 + 12 + 70, Graphics.TOP | Graphics.LEFT);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // exibe a tela das luas do mês
    private void paintLuas(Graphics g) {
        // define local e dimensões
        int wl = 115,
                hl = 83,
                yl = (0 + (height - hl) / 2),  // posição vertical
                xl = (0 + (width - wl) / 2);  // posição horizontal

        // uma quinta fase no mês aumenta a altura da caixa
        String[] lua = MoonPhases.getMoonPhases(this.tideTable.month, 2008);
        // yl was already computed from a height of 83, so the extra 8 pixels for a fifth phase
        // extend the box downward only.
        if (lua[5].length() > 2) {
            hl = 91;
        }

        // desenha a borda
        g.setColor(0);
        g.fillRect(xl + 2, yl + 2, wl + 1, hl + 1);
        g.setColor(226, 220, 222);
        g.fillRect(xl, yl, wl, hl);
        g.setColor(0, 0, 0);
        g.drawRect(xl, yl, wl, hl);

        // cabeçalho
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
        Font f = g.getFont();
        g.drawString("LUAS 2008", centerX - f.stringWidth("LUAS 2008") / 2, 1 + yl, Graphics.TOP | Graphics.LEFT);

        // texto principal
        g.setColor(0, 0, 80);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(lua[0], xl + 15 + 12, yl + 2 + 13, Graphics.TOP | Graphics.LEFT);

        // exibe as fases da lua compreendendo data e lua
        try {
            g.setColor(0, 0, 0);
            // Phase rows are 12 pixels apart; a missing fourth or fifth phase leaves its row empty
            // instead of throwing on substring.
            g.drawString(lua[1].substring(0, 3), xl + 13 + 12, yl + 15 + 12, Graphics.TOP | Graphics.RIGHT);
            g.drawString(lua[2].substring(0, 3), xl + 13 + 12, yl + 15 + 12 * 2, Graphics.TOP | Graphics.RIGHT);
            g.drawString(lua[3].substring(0, 3), xl + 13 + 12, yl + 15 + 12 * 3, Graphics.TOP | Graphics.RIGHT);
            if (lua[4].length() > 2) {
                g.drawString(lua[4].substring(0, 3), xl + 13 + 12, yl + 15 + 12 * 4, Graphics.TOP | Graphics.RIGHT);
            }
            if (lua[5].length() > 2) {
                g.drawString(lua[5].substring(0, 3), xl + 13 + 12, yl + 15 + 12 * 5, Graphics.TOP | Graphics.RIGHT);
            }

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0, 0, 0);
            g.drawString(lua[1].substring(3), xl + 15 + 12, yl + 15 + 12, Graphics.TOP | Graphics.LEFT);
            g.drawString(lua[2].substring(3), xl + 15 + 12, yl + 15 + 12 * 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(lua[3].substring(3), xl + 15 + 12, yl + 15 + 12 * 3, Graphics.TOP | Graphics.LEFT);
            if (lua[4].length() > 2) {
                g.drawString(lua[4].substring(3), xl + 15 + 12, yl + 15 + 12 * 4, Graphics.TOP | Graphics.LEFT);
            }
            if (lua[5].length() > 2) {
                g.drawString(lua[5].substring(3), xl + 15 + 12, yl + 15 + 12 * 5, Graphics.TOP | Graphics.LEFT);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    // exibe a tela informativa do programa
    private void paintMares(Graphics g) {
        // define local e dimensões
        int wm = 124,
                hm = 88,
                ym = (0 + (height - hm) / 2),  // posição vertical
                xm = (0 + (width - wm) / 2);  // posição horizontal

        // desenha a borda
        g.setColor(0);
        g.fillRect(xm + 2, ym + 2, wm + 1, hm + 1);
        g.setColor(226, 220, 222);
        g.fillRect(xm, ym, wm, hm);
        g.setColor(0, 0, 0);
        g.drawRect(xm, ym, wm, hm);

        // cabeçalho
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
        Font f = g.getFont();
        String sm = "MARÉS 2008-Natal";
        g.drawString(sm, centerX - f.stringWidth(sm) / 2, 3 + ym, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Body lines are 10 pixels apart, starting 18 pixels below the box top.
        g.drawString("Mostrar a tábua de", 4 + xm, 3 + 15 + ym, Graphics.TOP | Graphics.LEFT);
        g.drawString("maré de forma simples,", 4 + xm, 3 + 15 + 10 + ym, Graphics.TOP | Graphics.LEFT);
        g.drawString("portátil, dinâmica,", 4 + xm, 3 + 15 + 10 * 2 + ym, Graphics.TOP | Graphics.LEFT);
        g.drawString("gráfica e interativa.", 4 + xm, 3 + 15 + 10 * 3 + ym, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 200);
        f = g.getFont();
        g.drawString("www.tides-app.example", centerX - f.stringWidth("www.tides-app.example") / 2, 60 + ym, Graphics.TOP | Graphics.LEFT);
        g.drawString("tides-app@inbox.example", centerX + 2 - f.stringWidth("tides-app@inbox.example") / 2, 73 + ym, Graphics.TOP | Graphics.LEFT);
    }

    // exibe a tela de instalação
    private void paintInstall(Graphics g) {
        // define local e dimensões
        int wi = 122,
                hi = 100,
                yi = (0 + (height - hi) / 2),  // posição vertical
                xi = (0 + (width - wi) / 2);  // posição horizontal

        // desenha a borda
        g.setColor(0);
        g.fillRect(xi + 2, yi + 2, wi + 1, hi + 1);
        g.setColor(226, 220, 222);
        g.fillRect(xi, yi, wi, hi);
        g.setColor(0, 0, 0);
        g.drawRect(xi, yi, wi, hi);

        // cabeçalho
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
        Font f = g.getFont();
        String insta = "Como Instalar?";
        g.drawString(insta, centerX - f.stringWidth(insta) / 2, 2 + yi, Graphics.TOP | Graphics.LEFT);

        // apostila de instalação
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        f = g.getFont();
        // One string is reused for each line; the colour is switched before each drawString, so
        // the order of setColor and drawString matters.
        String linha = "";
        linha = "1- Pelo celular, acesse";
        g.drawString(linha, 4 + xi, 2 + 12 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "=> wap.getjar.com";
        g.setColor(0, 0, 200);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "2- Escolha e entre em";
        g.setColor(0, 0, 0);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 2 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "=> Quick Download";
        g.setColor(0, 0, 200);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 3 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "3- Na caixa, digite:";
        g.setColor(0, 0, 0);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 4 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "=> APP_ID";
        g.setColor(0, 0, 200);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 5 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "4- Escolha e entre em";
        g.setColor(0, 0, 0);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 6 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "=> Next  =>Get to mobile";
        g.setColor(0, 0, 200);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 7 + yi, Graphics.TOP | Graphics.LEFT);
        linha = "5- Aceite a instalação.";
        g.setColor(0, 0, 0);
        g.drawString(linha, 4 + xi, 2 + 12 + 9 * 8 + yi, Graphics.TOP | Graphics.LEFT);
    }

    private void paintError(Graphics g) {
        Font f = g.getFont();
        String l = null;
        g.setColor(239, 239, 233);
        // Fills past every edge so no earlier content remains at the borders.
        g.fillRect(-2, -2, width + 2, height + 2);
        // linhas guia
        g.setColor(255, 255, 255);
        // White grid lines every 4 pixels, horizontal first, then vertical.
        for (int y = 0; y < height; y = y + 4) {
            g.drawLine(0, y, width, y);
        }
        for (int x = 0; x < width; x = x + 4) {
            g.drawLine(x, 0, x, height);
        }
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        f = g.getFont();
        l = "ERRO";
        g.drawString(l, centerX - f.stringWidth(l) / 2, 3, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        f = g.getFont();
        l = "Não é possível obter";
        g.drawString(l, 1, 15 + 8, Graphics.TOP | Graphics.LEFT);
        l = "informações acerca das";
        g.drawString(l, 1, 15 + 8 + 15, Graphics.TOP | Graphics.LEFT);
        g.drawString("marés do ano de " + tideTable.year + ".", 1, 15 + 8 + 15 * 2, Graphics.TOP | Graphics.LEFT);
        // The second part of the message is drawn only for years 2007 to 2012.
        if ((tideTable.year > 2006) && (tideTable.year < 2013)) {
            l = "Obtenha  o programa";
            g.drawString(l, 1, 15 + 8 + 15 * 3, Graphics.TOP | Graphics.LEFT);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0, 0, 95);
            g.drawString("Marés " + tideTable.year + ".", 1, 15 + 8 + 15 * 4, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Keys 0, 1, * and # toggle an overlay screen; on the live clock they also pause the refresh
     * while it is up and resume it after. Keys 4 to 9 move the displayed time, 2 returns to the
     * live clock, and 3 cycles colours. Codes -2, -3 and -5 are device soft keys.
     */
    public final void keyPressed(int keyCode) {
        // Set by the time-shift keys, and by select while an overlay is drawn, to skip the repaint
        // at the end.
        boolean ignorePaint = false;
        switch (keyCode) {
        case KEY_NUM0:
            // The four overlay keys share one toggle: with a box pending or drawn (screen -2 or
            // above 0) the key closes it, otherwise it opens its own box.
            if (screen == -2) {
                screen = -1;
            } else if (screen > 0) {
                screen = -1;
            } else {
                screen = 3;
            }
            // With a thread running it pauses; if already stopped and live it resumes. So on the
            // live clock, a first press opens the box and pauses, and a second press closes it and
            // resumes; with a shifted time neither call is made.
            if (!stopped) {
                pause();
            } else if (liveClock) {
                resume();
            }
            break;
        case KEY_NUM1:
            if (screen == -2) {
                screen = -1;
            } else if (screen > 0) {
                screen = -1;
            } else {
                screen = 4;
            }
            if (!stopped) {
                pause();
            } else if (liveClock) {
                resume();
            }
            break;
        case KEY_NUM3:
            // Cycles the colour scheme 1, 2, 0, 1.
            colorScheme++;
            if (colorScheme > 2) {
                colorScheme = 0;
            }
            break;
        case '#':
            if (screen == -2) {
                screen = -1;
            } else if (screen > 0) {
                screen = -1;
            } else {
                screen = 1;
            }
            if (!stopped) {
                pause();
            } else if (liveClock) {
                resume();
            }
            break;
        case KEY_STAR:
            if (screen == -2) {
                screen = -1;
            } else if (screen > 0) {
                screen = -1;
            } else {
                screen = 2;
            }
            if (!stopped) {
                pause();
            } else if (liveClock) {
                resume();
            }
            break;
        case KEY_NUM4:
            // Stops the live refresh, moves the table's calendar forward one day (86,400,000 ms),
            // and hands that same calendar to startAt, which starts a refresher and leaves live
            // mode.
            pause();
            tideTable.shiftTime(86400L * 1000L);
            startAt(tideTable.calendar);
            // With liveClock false, paintTide keeps the shifted calendar instead of replacing it
            // with the system time.
            liveClock = false;
            dayShifted = true;
            hourShifted = false;
            minuteShifted = false;
            // No repaint here; startAt starts a refresher thread that redraws.
            ignorePaint = true;
            break;
        case KEY_NUM5:
            pause();
            tideTable.shiftTime(60L * 60L * 1000L);
            startAt(tideTable.calendar);
            liveClock = false;
            dayShifted = false;
            hourShifted = true;
            minuteShifted = false;
            ignorePaint = true;
            break;
        case KEY_NUM6:
            pause();
            tideTable.shiftTime(60L * 1000L);
            startAt(tideTable.calendar);
            liveClock = false;
            dayShifted = false;
            hourShifted = false;
            minuteShifted = true;
            ignorePaint = true;
            break;
        case KEY_NUM7:
            pause();
            // Negative amounts move back: keys 7, 8 and 9 undo what 4, 5 and 6 do.
            tideTable.shiftTime(-86400L * 1000L);
            startAt(tideTable.calendar);
            liveClock = false;
            dayShifted = true;
            hourShifted = false;
            minuteShifted = false;
            ignorePaint = true;
            break;
        case KEY_NUM8:
            pause();
            tideTable.shiftTime(-60L * 60L * 1000L);
            startAt(tideTable.calendar);
            liveClock = false;
            dayShifted = false;
            hourShifted = true;
            minuteShifted = false;
            ignorePaint = true;
            break;
        case KEY_NUM9:
            pause();
            tideTable.shiftTime(-60L * 1000L);
            startAt(tideTable.calendar);
            liveClock = false;
            dayShifted = false;
            hourShifted = false;
            minuteShifted = true;
            ignorePaint = true;
            break;
        case KEY_NUM2:
            // Clears the bold marks; resume then sets liveClock, so the next paint reloads the
            // system time.
            dayShifted = false;
            hourShifted = false;
            minuteShifted = false;
            resume();
            break;
        case -2: // tamanho da fonte do cabeçalho: small-medium-large
            // Both soft keys cycle their index 0, 1, 2, 0; the width checks below may reset it
            // straight away.
            mainFontIndex++;
            if (mainFontIndex > 2) {
                mainFontIndex = 0;
            }
            break;
        case -3: // tamanho da fonte dos eventos: small-medium-large
            smallFontIndex++;
            if (smallFontIndex > 2) {
                smallFontIndex = 0;
            }
            break;
        case -5: // tecla de seleção
            // Outside a drawn overlay, select returns to the live clock; while an overlay is drawn
            // (screen -2) it only skips the repaint.
            if (screen != -2) {
                resume();
            } else {
                ignorePaint = true;
            }
            break;
        default:
        }
        // Narrow screens cannot use the large size: a width of 128 with mainFontIndex 2 resets it
        // to 0 (small), not to 1. Event text allows large only from a width of 145.
        if (width < 133 && mainFontIndex > 1) {
            mainFontIndex = 0;
        }
        if (width < 145 && smallFontIndex > 1) {
            smallFontIndex = 0;
        }

        // volta ao relógio real quando o horário exibido coincide com o atual
        // Not while a box that a key has just opened keeps the live refresh paused.
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        Date targetTime = tideTable.calendar.getTime();
        long delta;
        long nowMillis = now.getTime();
        long targetMillis = targetTime.getTime();
        if (nowMillis > targetMillis) {
            delta = nowMillis - targetMillis;
        } else {
            delta = targetMillis - nowMillis;
        }
        // A gap under one minute, with the same minute field and no overlay pending or drawn,
        // switches back to live mode; the shift flags are left as they are.
        if (delta < 60000 && c.get(Calendar.MINUTE) == tideTable.minute && screen < 0) {
            resume();
        }
        // Repaints are requested only for keys that did not start a refresher thread or press
        // select over a drawn overlay.
        if (!ignorePaint) {
            repaint();
        }
    }
    /**
     * Sets the stop request and drops the refresher; pause, resume and startAt dereference
     * refresher, so none of them may run after this.
     */
    final void destroy() {
        this.refresher.stopRequested = true;
        this.refresher = null;
    }
    /**
     * Shows this canvas and starts a refresher thread, then marks the canvas stopped if it was
     * running. On return stopped is always true and liveClock false, so a later resume starts
     * another thread.
     */
    final void startAt(Calendar c) {
        display.setCurrent(this);
        Thread t = new Thread(this.refresher);
        t.start();

        if (!stopped) {
            stopped = true;
            this.refresher.stopRequested = true;
        }
        // keyPressed passes tideTable.calendar itself, so in that case this copy leaves the time
        // unchanged.
        tideTable.calendar.setTime(c.getTime());
        liveClock = false;
    }
    /**
     * When stopped is false, this sets it to true and asks the refresher to stop. It does nothing
     * if stopped is already true.
     */
    final void pause() {
        if (!stopped) {
            stopped = true;
            this.refresher.stopRequested = true;
        }
    }
    /**
     * A refresher thread is started only when stopped is true, and stopped is then cleared, so
     * repeated calls do not start extra threads. Live mode is switched on either way.
     */
    final void resume() {
        if (stopped) {
            stopped = false;
            // The canvas is made current before its refresher thread starts.
            display.setCurrent(this);
            Thread t = new Thread(this.refresher);
            t.start();
        }
        liveClock = true;
    }

    /**
     * Parses the text, so non-numeric input throws NumberFormatException; "7" becomes "07" and
     * "12" is returned unchanged.
     */
    private static String padTwoDigits(String s) {
        if (Integer.parseInt(s) < 10) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * "5" becomes "005", "42" becomes "042", and "123" is returned unchanged.
     */
    private static String padThreeDigits(String s) {
        if (Integer.parseInt(s) < 10) {
            s = "00" + s;
        } else if (Integer.parseInt(s) < 100) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Puts a point after the first character: "15" becomes "1.5" and "123" becomes "1.23"; an
     * empty string throws StringIndexOutOfBoundsException.
     */
    private static String insertDecimalPoint(String s) {
        return s.substring(0, 1) + "." + s.substring(1);
    }

    protected final void paint(Graphics g) {
        // The tide view is drawn on every paint, so any overlay box is drawn over a freshly drawn
        // gauge.
        paintTide(g);
        // An overlay drawn on the last paint is dropped here: this paint shows the tide view alone
        // and screen returns to -1.
        if (screen == -2) {
            screen = -1;
        } else if (screen > 0) {
            // submenus
            if (screen == 1) {
                paintMares(g);
            } else if (screen == 2) {
                paintInstall(g);
            } else if (screen == 3) {
                paintLuas(g);
            } else if (screen == 4) {
                paintHelp(g);
            }
            // Marks the box as shown, so the next key or refresh paint closes it.
            screen = -2; // processado
        }
    }

    private void paintTide(Graphics g) {
        // In live mode each paint replaces the calendar with a new system-time instance.
        if (liveClock) {
            tideTable.calendar = Calendar.getInstance();
        }
        tideTable.readCurrentTime();

        // Only 2008 is drawn as a gauge; any other year draws the error page and nothing else.
        if (tideTable.year != 2008) {
            paintError(g);
            return;
        }

        // The schedule is fetched and loaded into tideTable only when the day number differs from
        // the one last loaded.
        if (lastDay != tideTable.day) {
            tideInfo = ScheduleTable.getSchedule(tideTable.month, tideTable.day);
            tideTable.loadEvents(tideInfo);
            lastDay = tideTable.day;
        }
        // For example, 14:35 gives 875.
        int minutesAfterMidnight = 60 * tideTable.hour + tideTable.minute;

        // Picks the first of events 1 to 4 whose time is still ahead, or 5 when all four are past,
        // so interpolation runs from event currentEvent - 1 to currentEvent; eventTimes and
        // eventHeights need at least six entries. Example: with eventTimes[1] = 180 and
        // eventTimes[2] = 560, the minute 370 gives 2.
        int currentEvent = 0;
        if (minutesAfterMidnight < tideTable.eventTimes[1]) {
            currentEvent = 1;
        } else if (minutesAfterMidnight < tideTable.eventTimes[2]) {
            currentEvent = 2;
        } else if (minutesAfterMidnight < tideTable.eventTimes[3]) {
            currentEvent = 3;
        } else if (minutesAfterMidnight < tideTable.eventTimes[4]) {
            currentEvent = 4;
        } else {
            currentEvent = 5;
        }

        Font f = g.getFont();
        String s = null;
        long tideLevelNow = 0;
        int timeToTideEvent = 0;
        g.setColor(0xFFFFFF);
        int p = 5;
        // White background, drawn 5 pixels past the top and left edges.
        g.fillRect(-p, -p, width + p, height + p);

        // interpola a altura no tempo entre os eventos da maré
        int so = 100000; // aumenta a precisão
        long td = tideTable.eventTimes[currentEvent] - tideTable.eventTimes[currentEvent - 1];
        // Change per minute from the previous event to the next, scaled by so; the +1 keeps the
        // divisor positive even if two events share a time. Example: heights 2 and 22 over 180 to
        // 560 give 100000 × 20 / 381 = 5249.
        long hd = ((so * (tideTable.eventHeights[currentEvent])) - (so * (tideTable.eventHeights[currentEvent - 1])))
                / (td + 1); // vara de sobe desce
        // Scaled level now: with the example, 5249 × (370 − 180) + 200000 = 1197310, about 11.97
        // units.
        long hdt = (hd * (minutesAfterMidnight - tideTable.eventTimes[currentEvent - 1]))
                + (so * (tideTable.eventHeights[currentEvent - 1]));
        // Screen y of the water surface, height − level × height / chartScale; with height 160 the
        // example gives (16000000 − 7662784) / 100000 = 83.
        int line = (int) (((so * (height)) - (hdt * (height) / (chartScale))) / (so));

        if (liveClock == false) { // as cores do fundo da tela são determinadas
            g.setColor(greenColors[colorScheme][0], greenColors[colorScheme][1], greenColors[colorScheme][2]);
        } else {
            g.setColor(blueColors[colorScheme][0], blueColors[colorScheme][1], blueColors[colorScheme][2]);
        }
        // Everything from the surface line down is filled with the water colour.
        g.fillRect(-p, line, width + p, height + p - line);
        // When the surface is at or above the top edge, the top border line takes a dark water
        // colour; otherwise it is grey.
        if (line < 1) {
            if (liveClock == false) {
                g.setColor(0, 180, 0);
            } else {
                g.setColor(0, 0, 140);
            }
        } else {
            // cinza da barra da régua
            g.setColor(104, 117, 117);
        }
        g.drawLine(0, 0, width, 0);
        g.drawImage(rockImage, centerX - rockImage.getWidth() / 2, (height - rockImage.getHeight() + 1), Graphics.LEFT | Graphics.TOP);
        // Up arrow when the next event is higher than the previous one, down arrow otherwise,
        // including when they are equal.
        if (tideTable.eventHeights[currentEvent] > tideTable.eventHeights[currentEvent - 1]) {
            g.drawImage(arrowUpImage, centerX - arrowUpImage.getWidth() / 2, centerY - 15, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(arrowDownImage, centerX - arrowDownImage.getWidth() / 2, centerY - 15, Graphics.LEFT | Graphics.TOP);
        }

        int margin = 1;
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        f = g.getFont();

        // Dividing by 10000 gives ten times the level in eventHeights units: the example gives
        // 119, drawn as "1.1" in large type followed by a smaller "9".
        tideLevelNow = hdt / 10000;
        s = "" + tideLevelNow;
        s = padThreeDigits(s);
        String lowDigit = s.substring(s.length() - 1);
        s = insertDecimalPoint(s.substring(0, s.length() - 1));
        // Larger event fonts shift the readout up by 2 pixels per smallFontIndex step.
        g.drawString(s, centerX - f.stringWidth(s) / 2, centerY - 18 * 2 - smallFontIndex * 2, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.drawString(lowDigit, centerX + f.stringWidth(s) / 2 + 1, centerY - 18 * 2 + 4 - smallFontIndex * 2, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        f = g.getFont();

        // Minutes until the next event, split into hours and two-digit minutes: 560 − 370 = 190
        // gives "3:10".
        timeToTideEvent = tideTable.eventTimes[currentEvent] - minutesAfterMidnight;
        int hoursToTideEvent = timeToTideEvent / 60;
        int minutesToTideEvent = timeToTideEvent % 60;
        s = "" + hoursToTideEvent + ":" + padTwoDigits("" + minutesToTideEvent);
        g.setColor(40, 40, 40);
        g.drawString(s, centerX - f.stringWidth(s) / 2, centerY + 22 + smallFontIndex * 2, Graphics.TOP | Graphics.LEFT);
        int weekdayFontIndex;

        // The weekday is medium only when the header is large, and small otherwise.
        if (mainFontIndex > 1) {
            weekdayFontIndex = 1;
        } else {
            weekdayFontIndex = 0;
        }
        // The weekday is drawn one size smaller than the header only when the header is large.
        // fontSizes[weekdayFontIndex] is small or medium.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[weekdayFontIndex]));
        g.setColor(140, 22, 22);
        // The weekday line moves down 3 pixels per mainFontIndex step to clear the larger header.
        int line3 = 15 - 2 + mainFontIndex * 3;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekdayNames, which
        // starts on Sunday.
        g.drawString(weekdayNames[tideTable.calendar.get(Calendar.DAY_OF_WEEK) - 1], margin, line3, Graphics.TOP | Graphics.LEFT);

        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
        f = g.getFont();

        s = "Natal";
        g.drawString("Natal, ", margin, 15 - 13, Graphics.TOP | Graphics.LEFT);
        // The day is drawn right after the place prefix; in plain style it is moved 2 pixels
        // further right.
        int offset = f.stringWidth(s + ", ");
        if (dayShifted == true) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[mainFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
            offset += 2;
        }
        f = g.getFont();
        g.drawString((tideTable.day) + "", offset, 15 - 13, Graphics.TOP | Graphics.LEFT);
        offset += f.stringWidth(tideTable.day + "");
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
        f = g.getFont();
        // Month and year are padded to two digits, so 2008 becomes "08".
        g.drawString("/" + padTwoDigits(tideTable.month + "") + "/" + padTwoDigits((tideTable.year - 2000) + ""), offset, 15 - 13, Graphics.TOP | Graphics.LEFT);

        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[mainFontIndex]));
        f = g.getFont();
        // Leaves room for two digits at the right edge, measured in the bold underlined style, so
        // the colon's position does not depend on whether the minute is bold.
        int offset2 = width - f.stringWidth("00") - 2;
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
        f = g.getFont();
        s = ":";
        // The colon is right-aligned just left of offset2, the minutes start one colon width
        // further right, and the hour is right-aligned one colon width to the left.
        g.drawString(s, offset2 - 2, 15 - 13, Graphics.TOP | Graphics.RIGHT);
        int offset3 = f.stringWidth(s);
        if (minuteShifted == true) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[mainFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
        }
        g.drawString(padTwoDigits(tideTable.minute + ""), offset2 + offset3 - 2, 15 - 13, Graphics.TOP | Graphics.LEFT);
        if (hourShifted == true) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[mainFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[mainFontIndex]));
        }
        g.drawString(tideTable.hour + "", offset2 - offset3 - 2, 15 - 13, Graphics.TOP | Graphics.RIGHT);

        g.setColor(0);

        // tempos dos eventos
        if (currentEvent == 1) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[smallFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSizes[smallFontIndex]));
        }
        f = g.getFont();
        // Each cell shows the time string, "=", and the height digits with a point inserted, so
        // "15" shows as "1.5".
        s = "" + tideInfo[2] + "=" + insertDecimalPoint(tideInfo[3]);
        g.drawString(s, margin, centerY - 15 - smallFontIndex * 3, Graphics.TOP | Graphics.LEFT);

        if (currentEvent == 2) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[smallFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSizes[smallFontIndex]));
        }
        f = g.getFont();
        s = "" + tideInfo[4] + "=" + insertDecimalPoint(tideInfo[5]);
        g.drawString(s, margin, centerY + 1 + smallFontIndex * 2, Graphics.TOP | Graphics.LEFT);

        if (currentEvent == 3) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[smallFontIndex]));
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSizes[smallFontIndex]));
        }
        f = g.getFont();
        s = "" + tideInfo[6] + "=" + insertDecimalPoint(tideInfo[7]);
        g.drawString(s, width - margin, centerY - 15 - smallFontIndex * 3, Graphics.TOP | Graphics.RIGHT);
        // When tideInfo[8] equals tideInfo[10], the fourth cell is left empty.
        if (tideInfo[8].compareTo(tideInfo[10]) != 0) {
            if (currentEvent == 4) {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, fontSizes[smallFontIndex]));
            } else {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSizes[smallFontIndex]));
            }
            f = g.getFont();
            s = "" + tideInfo[8] + "=" + insertDecimalPoint(tideInfo[9]);
            g.drawString(s, width - margin, centerY + 1 + smallFontIndex * 2, Graphics.TOP | Graphics.RIGHT);
        }
        // testMode is set to false in the constructor; when true, a red TESTE label is drawn at
        // each side above the level readout.
        if (testMode == true) {
            g.setColor(190, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("TESTE", width - 2, centerY - 38, Graphics.TOP | Graphics.RIGHT);

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("TESTE", 2, centerY - 38, Graphics.TOP | Graphics.LEFT);
        }

        // exibe a ativação
        if (!refresher.suspended && refresher.tickEnabled) {
            paintActivation(g);
        }
    }
}
