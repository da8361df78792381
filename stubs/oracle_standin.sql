-- Stand-in for the vendor's Oracle database (no registry serves one), for PostgreSQL:
-- the Oracle built-ins the code's SQL uses (dual, sysdate, nvl, decode), usun_ogonki,
-- the tables the code reads and writes, and the packages idok_imp_oper and idok_oper
-- as schemas of functions. Each function answers 0, or a code and a message.

create view dual as select 'X'::varchar as dummy, localtimestamp(0) as sysdate;

create function nvl(anyelement, anyelement) returns anyelement
  language sql immutable as 'select coalesce($1, $2)';

create function decode(anyelement, anyelement, anyelement, anyelement) returns anyelement
  language sql immutable as 'select case when $1 = $2 then $3 else $4 end';

-- usuwa polskie znaki (ogonki)
create function usun_ogonki(text) returns text
  language sql immutable as $$select translate($1, 'ąćęłńóśźżĄĆĘŁŃÓŚŹŻ', 'acelnoszzACELNOSZZ')$$;

create table expz_fmt (
  kod varchar primary key, nazwa varchar, opis varchar, typ_zawartosci varchar,
  komprymowac varchar(1) default 'N', nazwa_pliku_arch varchar, aktywne varchar(1) default 'T',
  mozna_wiele_zam varchar(1) default 'N', target varchar, znaki_konca_wiersza varchar,
  tylko_faktury varchar(1) default 'N', typ_kursora varchar, strona_realizujaca varchar,
  strona_realizujaca_zip varchar);

create table expz_fmt_pliki (
  expz_fmt_kod varchar references expz_fmt, nazwa_pliku varchar, sql text, sql2 text,
  sep_lp varchar, inline varchar(1), typ_danych varchar(1));

create table idok_fmt (
  kod varchar primary key, nazwa varchar, parser varchar, typ_danych varchar(1),
  strona_kodowa varchar, usuwaj_ogonki varchar(1), ilosc_plikow integer,
  max_dok_size integer, min_dok_size integer, csv_sep varchar);

create table idok_pliki (
  kod serial primary key, nazwa varchar, url varchar, opis varchar, status integer default 0,
  data timestamp default localtimestamp);

create table idok_zam (
  kod serial primary key, idok_pliki_kod integer not null references idok_pliki,
  kod_w_ep integer, kod_u_odb varchar, wart_netto float8, wart_brutto float8, data_zam date,
  termin_real date, sp_plat varchar, termin_plat date, transport varchar, komentarz varchar,
  odb_kod_iln varchar, odb_ekod integer, odb_fkod varchar, odb_nip varchar, odb_nip_plat varchar,
  odb_nazwa varchar, odb_adres varchar, dost_kod_iln varchar, dost_ekod_fr integer,
  dost_frid varchar, dost_nazwa_fr varchar, dost_ekod_fl integer, dost_fkod_fl varchar,
  dost_nazwa_fl varchar, status integer default 0);

create table idok_zam_poz (
  idok_zam_kod integer not null references idok_zam, lp integer not null,
  indeks_dost varchar not null, kod_ean varchar, opk_zb float8, il_jedn_zam float8 not null,
  jm varchar, cena_netto float8, stawka_vat varchar, proc_vat float8, proc_boni float8,
  odb_data_waz date, opis varchar, primary key (idok_zam_kod, lp));

create table idok_log (
  typ varchar, modul varchar, tekst text, idok_pliki_kod integer, idok_zam_kod integer,
  idok_zam_poz_lp integer, data timestamp default localtimestamp);

create table src4cvs (owner varchar, obj_type varchar, obj_name varchar, line_num integer, src text);

create schema idok_imp_oper;

create function idok_imp_oper.insertIntoIDOK_PLIKI(p_nazwa varchar, p_url varchar, p_opis varchar,
  out res integer, out kod integer, out msg varchar) language plpgsql as $$
begin
  insert into idok_pliki (nazwa, url, opis) values (p_nazwa, p_url, p_opis) returning idok_pliki.kod into kod;
  res := 0;
exception when others then
  res := -1; msg := sqlerrm;
end $$;

create function idok_imp_oper.insertIntoIDOK_ZAM(p_idok_pliki_kod integer, p_kod_w_ep integer,
  p_kod_u_odb varchar, p_wart_netto float8, p_wart_brutto float8, p_data_zam date,
  p_termin_real date, p_sp_plat varchar, p_termin_plat date, p_transport varchar,
  p_komentarz varchar, p_odb_kod_iln varchar, p_odb_ekod integer, p_odb_fkod varchar,
  p_odb_nip varchar, p_odb_nip_plat varchar, p_odb_nazwa varchar, p_odb_adres varchar,
  p_dost_kod_iln varchar, p_dost_ekod_fr integer, p_dost_frid varchar, p_dost_nazwa_fr varchar,
  p_dost_ekod_fl integer, p_dost_fkod_fl varchar, p_dost_nazwa_fl varchar,
  out res integer, out kod integer, out msg varchar) language plpgsql as $$
begin
  insert into idok_zam (idok_pliki_kod, kod_w_ep, kod_u_odb, wart_netto, wart_brutto, data_zam,
    termin_real, sp_plat, termin_plat, transport, komentarz, odb_kod_iln, odb_ekod, odb_fkod,
    odb_nip, odb_nip_plat, odb_nazwa, odb_adres, dost_kod_iln, dost_ekod_fr, dost_frid,
    dost_nazwa_fr, dost_ekod_fl, dost_fkod_fl, dost_nazwa_fl)
  values (p_idok_pliki_kod, p_kod_w_ep, p_kod_u_odb, p_wart_netto, p_wart_brutto, p_data_zam,
    p_termin_real, p_sp_plat, p_termin_plat, p_transport, p_komentarz, p_odb_kod_iln, p_odb_ekod,
    p_odb_fkod, p_odb_nip, p_odb_nip_plat, p_odb_nazwa, p_odb_adres, p_dost_kod_iln,
    p_dost_ekod_fr, p_dost_frid, p_dost_nazwa_fr, p_dost_ekod_fl, p_dost_fkod_fl, p_dost_nazwa_fl)
  returning idok_zam.kod into kod;
  res := 0;
exception when others then
  res := -1; msg := sqlerrm;
end $$;

create function idok_imp_oper.insertIntoIDOK_ZAM_POZ(p_idok_zam_kod integer, p_lp integer,
  p_indeks_dost varchar, p_kod_ean varchar, p_opk_zb float8, p_il_jedn_zam float8, p_jm varchar,
  p_cena_netto float8, p_stawka_vat varchar, p_proc_vat float8, p_proc_boni float8,
  p_odb_data_waz date, p_opis varchar, out res integer, out msg varchar) language plpgsql as $$
begin
  insert into idok_zam_poz values (p_idok_zam_kod, p_lp, p_indeks_dost, p_kod_ean, p_opk_zb,
    p_il_jedn_zam, p_jm, p_cena_netto, p_stawka_vat, p_proc_vat, p_proc_boni, p_odb_data_waz, p_opis);
  res := 0;
exception when others then
  res := -1; msg := sqlerrm;
end $$;

create function idok_imp_oper.updateIDOK_ZAM_STATUS(p_kod integer, p_status integer,
  out res integer, out msg varchar) language plpgsql as $$
begin
  update idok_zam set status = p_status where kod = p_kod;
  if found then res := 0; else res := -1; msg := 'Brak zamowienia ' || p_kod; end if;
end $$;

create function idok_imp_oper.updateIDOK_PLIKI_STATUS(p_kod integer, p_opis varchar, p_status integer,
  out res integer, out msg varchar) language plpgsql as $$
begin
  update idok_pliki set opis = p_opis, status = p_status where kod = p_kod;
  if found then res := 0; else res := -1; msg := 'Brak pliku ' || p_kod; end if;
end $$;

create function idok_imp_oper.write_log(p_typ varchar, p_modul varchar, p_tekst varchar,
  p_idok_pliki_kod integer, p_idok_zam_kod integer, p_idok_zam_poz_lp integer) returns void
  language sql as $$
  insert into idok_log (typ, modul, tekst, idok_pliki_kod, idok_zam_kod, idok_zam_poz_lp)
  values (p_typ, p_modul, p_tekst, p_idok_pliki_kod, p_idok_zam_kod, p_idok_zam_poz_lp)
$$;

create schema idok_oper;

-- przetwarza zaimportowany dokument: plik oznaczony jako przetworzony (status 2) formatem p_fmt
create function idok_oper.przetworz_dokument(p_dok integer, p_user varchar, p_fmt varchar,
  out res integer, out msg varchar) language plpgsql as $$
begin
  if not exists (select 1 from idok_fmt where kod = p_fmt) then
    res := -2; msg := 'Brak formatu ' || p_fmt; return;
  end if;
  update idok_pliki set status = 2, opis = 'Przetworzony przez ' || p_user where kod = p_dok;
  if found then res := 0; else res := -1; msg := 'Brak dokumentu ' || p_dok; end if;
end $$;
